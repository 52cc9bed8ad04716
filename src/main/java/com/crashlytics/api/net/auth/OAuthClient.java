/*
 * Gets an OAuth token for an email and password by posting a password-grant form to the token URL
 * through RestfulWebApi. Headers, proxies and response handling therefore match every other call.
 * A JSON answer is turned into a Token; a 401 or 403 means refused credentials.
 */
package com.crashlytics.api.net.auth;

import com.crashlytics.api.JSONResponse;
import com.crashlytics.api.RestfulWebApi;
import com.crashlytics.reloc.com.google.gson.Gson;
import com.crashlytics.reloc.com.google.gson.annotations.SerializedName;
import com.crashlytics.reloc.org.apache.http.client.methods.HttpPost;
import com.crashlytics.reloc.org.json.simple.JSONAware;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Signs users in with OAuth's password grant, through the web API's own requests.
 */
public class OAuthClient {

  /** An access token with its refresh token, type and lifetime in seconds, as the server gives them. */
  public static class Token {
    /**
     * Gson fills these fields by their JSON names; a name missing from the answer leaves null, or
     * 0 for expiresIn.
     */
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("expires_in")
    private long expiresIn;

    public String getAccessToken() {
      return accessToken;
    }

    @Override
    public int hashCode() {
      return Objects.hash(accessToken, refreshToken, tokenType, expiresIn);
    }

    @Override
    public boolean equals(Object obj) {
      // Two tokens are equal only when all four fields match, matching the fields hashCode hashes.
      if (!(obj instanceof Token)) {
        return false;
      }
      Token other = (Token) obj;
      return Objects.equals(accessToken, other.accessToken) && Objects.equals(refreshToken, other.refreshToken)
          && Objects.equals(tokenType, other.tokenType) && expiresIn == other.expiresIn;
    }
  }

  private final RestfulWebApi _webApi;
  private final String _tokenUrl;

  public OAuthClient(RestfulWebApi webApi, String tokenUrl) {
    _webApi = webApi;
    _tokenUrl = tokenUrl;
  }

  /** The token for the email and password, or null when the server refuses them (401 or 403). */
  public Token requestToken(String email, String password) throws IOException {
    HttpPost request = new HttpPost(_tokenUrl);
    _webApi.applyCommonHeadersTo(request);
    // LinkedHashMap keeps grant_type, username and password in that order in the form.
    Map<String, String> form = new LinkedHashMap<String, String>();
    form.put("grant_type", "password");
    form.put("username", email);
    form.put("password", password);
    JSONResponse<JSONAware> response = _webApi.requestJSONResponse(request, form);
    if (response.hasJson()) {
      // The parsed JSON is written back to text so that Gson can map it onto Token by the
      // SerializedName names.
      return new Gson().fromJson(response.getJson().get().toJSONString(), Token.class);
    }
    int status = response.getStatusLine().get().getStatusCode();
    if (status == 401 || status == 403) {
      return null;
    }
    // Any other non-JSON answer, such as a 500 or a 2xx without object or array JSON, ends in an
    // IOException.
    throw new IOException("Sign-in failed: " + response.getStatusLine().get());
  }
}
