package api.callbacks;

import java.io.IOException;

import androidx.activity.result.d_2;

import api.models.ChatConversation;

import app.core.ServiceLocator;
import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;

import nc.d0_2;
import nc.e;
import nc.f0_2;
import nc.f_2;

/**
 * Delivers a ChatConversation parsed from the body when response.c() is true; otherwise delivers
 * an ApiResult built from l, m and the body.
 */
public class ItemCallback implements f_2 {
    public final ResultCallback callback;

    public ItemCallback(RequestContext context, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(e call, d0_2 response) {
        // The body is closed when this block exits, on both branches and when parsing throws.
        try (f0_2 body = response.p) {
            if (!response.c()) {
                ApiResult result = ApiResult.fromResponse(response.l, response.m, body.f());
                MainThreadCallbacks.deliverError(callback, result);
            } else {
                ChatConversation model = ServiceLocator.getJson().fromJson(body.f(), ChatConversation.class);
                MainThreadCallbacks.deliverSuccess(callback, model);
            }
        }
    }

    @Override
    public void c(e call, IOException e) {
        d_2.h(e, callback);
    }
}
