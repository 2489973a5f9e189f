package com.fenverex.lockscreen;

import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.Token;

/**
 * Scribe provider for Yelp's v2 API (the provider class Yelp builds its OAuthService with).
 * Requests are signed 2-legged with a fixed access token, so there is no request-token,
 * authorization or access-token step and all three endpoints are null.
 */
public class Yelp2 extends DefaultApi10a {

    @Override
    public String getAccessTokenEndpoint() {
        return null;
    }

    @Override
    public String getAuthorizationUrl(Token requestToken) {
        return null;
    }

    @Override
    public String getRequestTokenEndpoint() {
        return null;
    }
}
