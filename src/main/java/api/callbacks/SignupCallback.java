package api.callbacks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.io.StringReader;
import java.util.Objects;

import androidx.activity.result.d_2;

import api.auth.LoginResponse;
import api.auth.RegisterResponse;

import app.core.ServiceLocator;
import app.network.ApiResult;
import app.network.MainThreadCallbacks;
import app.network.ResultCallback;

import ka.o;
import ka.p_2;
import ka.q_2;
import ka.r_2;

import nc.d0_2;
import nc.e;
import nc.f0_2;
import nc.f_2;

import sa.a_2;

/**
 * Reads signup_required from the parsed tree, then parses the same body again as a
 * RegisterResponse only when signup is not required.
 */
public class SignupCallback implements f_2 {
    public final ResultCallback callback;

    public SignupCallback(RequestContext context, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a(e call, d0_2 response) {
        try (f0_2 body = response.p) {
            if (!response.c()) {
                ApiResult result = ApiResult.fromResponse(response.l, response.m, body.f());
                MainThreadCallbacks.deliverError(callback, result);
            } else {
                // Kept as a string because the success path may parse it twice.
                String jsonResponse = body.f();
                StringReader reader = new StringReader(jsonResponse);
                o jsonElement;
                // the body must hold exactly one JSON document
                try {
                    a_2 jsonReader = new a_2(reader);
                    jsonElement = a9.a_2.c(jsonReader);
                    Objects.requireNonNull(jsonElement);
                    // Unless the element is a p_2, a reader state other than 10 after the first
                    // value is rejected as trailing content.
                    if (!(jsonElement instanceof p_2) && jsonReader.h0() != 10) {
                        throw new JsonSyntaxException("Did not consume the entire document.");
                    }
                } catch (MalformedJsonException e1) {
                    throw new JsonSyntaxException(e1);
                } catch (IOException e1) {
                    throw new JsonIOException(e1);
                } catch (NumberFormatException e1) {
                    throw new JsonSyntaxException(e1);
                }

                // A document that is not a q_2 delivers nothing to callback, neither success nor
                // error.
                if (jsonElement instanceof q_2) {
                    q_2 jsonObject = jsonElement.d();
                    r_2 isSignupElement = jsonObject.k("signup_required");

                    LoginResponse model = new LoginResponse();
                    model.signupRequired = isSignupElement.k();

                    // When signup is required, registerResponse stays unset and only the flag is
                    // delivered.
                    if (model.signupRequired) {
                        MainThreadCallbacks.deliverSuccess(callback, model);
                    } else {
                        // The whole original body, signup_required included, is parsed again as a
                        // RegisterResponse.
                        model.registerResponse = ServiceLocator.getJson().fromJson(jsonResponse, RegisterResponse.class);
                        MainThreadCallbacks.deliverSuccess(callback, model);
                    }
                }
            }
        }
    }

    @Override
    public void c(e call, IOException e) {
        d_2.h(e, callback);
    }
}
