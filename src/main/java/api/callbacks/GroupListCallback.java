package api.callbacks;

import androidx.activity.result.d_2;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;
import core.ServiceLocator;
import models.Category;
import nc.d0_2;
import nc.e;
import nc.f0_2;
import nc.f_2;
import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * Delivers the top-level array as an ArrayList of Category, or an ApiResult error when
 * response.c() is false.
 */
public class GroupListCallback implements f_2 {

    public final ResultCallback callback;

    public GroupListCallback(RequestContext context, ResultCallback callback) {
        this.callback = callback;
    }

    // Called with the HTTP response.
    @Override public void a(e call, d0_2 response) {
        try (f0_2 body = response.p) {
            if (!response.c()) {
                MainThreadCallbacks.deliverError(callback, ApiResult.fromResponse(response.l, response.m, body.f()));
                return;
            }
            StringReader reader = new StringReader(body.f());
            ka.o parsed;
            try {
                if (false) {
                    throw (MalformedJsonException) null;
                }
                sa.a_2 jsonReader = new sa.a_2(reader);
                parsed = a9.a_2.c(jsonReader);
                // 10 marks the end of the document
                if (!(parsed instanceof ka.p_2) && jsonReader.h0() != 10) {
                    // Trailing content after the first value is rejected unless parsed is a
                    // ka.p_2.
                    throw new JsonSyntaxException("Did not consume the entire document.");
                }
            } catch (MalformedJsonException ex) {
                // MalformedJsonException extends IOException, so this catch must stay before the
                // IOException one for the code to compile.
                throw new JsonSyntaxException(ex);
            } catch (IOException ex) {
                throw new JsonIOException(ex);
            } catch (NumberFormatException ex) {
                throw new JsonSyntaxException(ex);
            }
            // Other top-level values, and the unchecked Gson exceptions above, deliver nothing to
            // callback.
            if (parsed instanceof ka.l_2) {
                ka.l_2 arr = parsed.a();
                ArrayList<Category> out = new ArrayList<>();
                // Elements keep array order, and an empty array delivers an empty list.
                for (ka.o el : arr) out.add(ServiceLocator.getGson().c(el.d(), Category.class));
                MainThreadCallbacks.deliverSuccess(callback, out);
            }
        }
    }

    // Called when the request failed.
    @Override public void c(e call, IOException ex) { d_2.h(ex, callback); }
}
