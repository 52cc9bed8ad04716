/*
 * Covers two parts of command-line onboarding: signing in, and User equality. The web API is set
 * up by the webApi rule. With a wrong password, onboard() must return false before the factory is
 * asked for an onboarder, so no project change can start. Users created from equal values must
 * compare equal, whether the token is a string or an OAuthClient.Token.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.api.RestfulWebApi;
import com.crashlytics.api.User;
import com.crashlytics.api.WebApiStandInRule;
import com.crashlytics.api.net.auth.OAuthClient;
import com.crashlytics.reloc.com.google.gson.Gson;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.android.log.StdOutLogger;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/** Onboarding's sign-in, as DeveloperTools builds the manager (which exits the JVM on false). */
public class CommandLineOnboardingManagerTest {
  @Rule public WebApiStandInRule webApi = new WebApiStandInRule();

  @Test
  public void aWrongPasswordEndsOnboardingBeforeAnyChange() {
    CommandLineOnboarderFactory factory = new CommandLineOnboarderFactory() {
      @Override
      public Onboarder createOnboarder(String apiKey) {
        // Any call to the factory means onboarding went on after a failed sign-in. fail throws, so
        // the return below is never reached at run time.
        fail("no changes without a signed-in user");
        return null;
      }
    };

    assertFalse(new CommandLineOnboardingManager(factory, DeveloperTools.createWebApi(RestfulWebApi.AuthType.OAUTH),
        "dev@example.com", "wrong-password", new StdOutLogger()).onboard());
  }

  @Test
  public void usersWithTheSameEmailAndTokenAreEqual() {
    assertEquals(User.create("1", "dev@example.com", "Dev", "token", true),
        User.create("1", "dev@example.com", "Dev", "token", true));
    String json = "{\"access_token\":\"a\",\"refresh_token\":\"r\",\"token_type\":\"bearer\",\"expires_in\":60}";
    // Each side parses its own Token from the same JSON. The assertion therefore needs User
    // equality to compare token contents, because the two Token instances are distinct.
    assertEquals(User.create("1", "dev@example.com", "Dev", new Gson().fromJson(json, OAuthClient.Token.class), true),
        User.create("1", "dev@example.com", "Dev", new Gson().fromJson(json, OAuthClient.Token.class), true));
  }
}
