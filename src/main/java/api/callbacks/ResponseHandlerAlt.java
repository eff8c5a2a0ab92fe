package api.callbacks;

import androidx.activity.result.d_2;

import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;

import account.RegisterResponse;

import nc.d0_2;
import nc.e;
import nc.f0_2;
import nc.f_2;

import core.ServiceLocator;

import java.io.IOException;

/**
 * Parses a RegisterResponse from the body on success; the context argument is not kept.
 */
public class ResponseHandlerAlt implements f_2 {
    public final ResultCallback callback;

    public ResponseHandlerAlt(RequestContext context, ResultCallback cb) {
        this.callback = cb;
    }

    @Override

    public void a(e call, d0_2 response) {
        // Try-with-resources closes the body on every exit, including the early error return and
        // any exception thrown while parsing.
        try (f0_2 responseBody = response.p) {

            // When c() is false, the body goes into the error result and no parsing is attempted.
            if (!response.c()) {
                ApiResult error = ApiResult.fromResponse(
                    response.l,
                    response.m,
                    responseBody.f()
                );

                MainThreadCallbacks.deliverError(callback, error);
                return;
            }

            String json = responseBody.f();

            RegisterResponse result = ServiceLocator.jsonParser().fromJson(
                json,
                RegisterResponse.class
            );

            MainThreadCallbacks.deliverSuccess(callback, result);
        }
    }

    @Override
    public void c(e call, IOException e) {
        d_2.h(e, callback);
    }
}
