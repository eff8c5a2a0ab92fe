package api.callbacks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Objects;

import androidx.activity.result.d_2;

import app.core.ServiceLocator;
import app.listings.ListingItem;
import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;

import ka.l_2;
import ka.o;
import ka.p_2;

import nc.d0_2;
import nc.e;
import nc.f0_2;
import nc.f_2;

import sa.a_2;

/**
 * Expects an array body and delivers an ArrayList of ListingItem, one per element, in array order.
 */
public class ListCallback implements f_2 {
    public final ResultCallback callback;

    public ListCallback(RequestContext context, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(e call, d0_2 response) {
        try (f0_2 body = response.p) {
            if (!response.c()) {
                ApiResult result = ApiResult.fromResponse(response.l, response.m, body.f());
                MainThreadCallbacks.deliverError(callback, result);
            } else {
                // The body is parsed to a tree first so the array can be checked before any item
                // is converted.
                StringReader reader = new StringReader(body.f());
                o rawDoc;
                // the body must hold exactly one JSON document
                try {
                    a_2 jsonReader = new a_2(reader);
                    rawDoc = a9.a_2.c(jsonReader);
                    Objects.requireNonNull(rawDoc);
                    // Unless the document is a p_2, a reader state other than 10 after the first
                    // value is rejected as trailing content.
                    if (!(rawDoc instanceof p_2) && jsonReader.h0() != 10) {
                        throw new JsonSyntaxException("Did not consume the entire document.");
                    }
                } catch (MalformedJsonException e1) {
                    throw new JsonSyntaxException(e1);
                } catch (IOException e1) {
                    throw new JsonIOException(e1);
                } catch (NumberFormatException e1) {
                    throw new JsonSyntaxException(e1);
                }

                // A body that is not an l_2 delivers nothing, neither success nor error.
                if (rawDoc instanceof l_2) {
                    l_2 jsonArray = rawDoc.a();
                    // An empty array still delivers an empty list.
                    ArrayList<ListingItem> itemsList = new ArrayList<>();
                    for (o jsonElement : jsonArray) {
                        ListingItem item = (ListingItem) ServiceLocator.getJson().fromJson(jsonElement.d(), ListingItem.class);
                        itemsList.add(item);
                    }
                    MainThreadCallbacks.deliverSuccess(callback, itemsList);
                }
            }
        }
    }

    @Override
    public void c(e call, IOException e) {
        d_2.h(e, callback);
    }
}
