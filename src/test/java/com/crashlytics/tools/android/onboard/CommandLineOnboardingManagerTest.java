package com.crashlytics.tools.android.onboard;

import com.crashlytics.api.RestfulWebApi;
import com.crashlytics.api.WebApiStandInRule;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.android.log.StdOutLogger;
import org.junit.Rule;
import org.junit.Test;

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
        fail("no changes without a signed-in user");
        return null;
      }
    };

    assertFalse(new CommandLineOnboardingManager(factory, DeveloperTools.createWebApi(RestfulWebApi.AuthType.OAUTH),
        "dev@example.com", "wrong-password", new StdOutLogger()).onboard());
  }
}
