/*
 * Sends signed GET requests to the Yelp v2 search API with the scribe OAuth library. The
 * constructor builds the service from the consumer key and secret with the Yelp2 provider class
 * and keeps the access token. Each search adds its query parameters, signs the request with that
 * token, sends it and returns the raw response body.
 */
package com.fenverex.lockscreen;

import org.scribe.builder.ServiceBuilder;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

public class Yelp {
    // The Yelp v2 keys are not in the source; these placeholders stand for them.
    public static final String CONSUMER_KEY = "YOUR_YELP_CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "YOUR_YELP_CONSUMER_SECRET";
    public static final String TOKEN = "YOUR_YELP_TOKEN";
    public static final String TOKEN_SECRET = "YOUR_YELP_TOKEN_SECRET";

    OAuthService service;
    Token accessToken;

    public Yelp(String consumerKey, String consumerSecret, String token, String tokenSecret) {
        this.service = new ServiceBuilder().provider(Yelp2.class).apiKey(consumerKey).apiSecret(consumerSecret).build();
        this.accessToken = new Token(token, tokenSecret);
    }

    /**
     * Searches near a coordinate pair joined as "lat,long" (37.5 and -122.1 give "37.5,-122.1")
     * and caps results at 10. The call blocks on the network, so it must run off Android's main
     * thread.
     */
    public String search(String term, double latitude, double longitude) {
        OAuthRequest request = new OAuthRequest(Verb.GET, "http://api.yelp.com/v2/search");
        request.addQuerystringParameter("term", term);
        request.addQuerystringParameter("ll", latitude + "," + longitude);
        request.addQuerystringParameter("limit","10");

        this.service.signRequest(this.accessToken, request);
        Response response = request.send();
        return response.getBody();
    }

    /**
     * Searches by free-text location instead of coordinates; no limit is sent, so the service's
     * default count applies.
     */
    public String search(String term, String location){
        OAuthRequest request = new OAuthRequest(Verb.GET, "http://api.yelp.com/v2/search");
        request.addQuerystringParameter("term", term);
        request.addQuerystringParameter("location", location);

        this.service.signRequest(this.accessToken, request);
        Response response = request.send();
        return response.getBody();
    }
}
