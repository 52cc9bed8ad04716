package com.crashlytics.tools.android.onboard;

import com.crashlytics.api.RestfulWebApi;
import com.crashlytics.api.WebApi;
import com.crashlytics.api.WebApiStandInRule;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.android.log.StdOutLogger;
import org.junit.Rule;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CommandLineOnboardingManagerTest {
  @Rule public WebApiStandInRule webApi = new WebApiStandInRule();

  @Test
  public void signsInAndHandsOnTheOrganizationsKeyButNotWithAWrongPassword() {
    final List<String> apiKeys = new ArrayList<String>();
    CommandLineOnboarderFactory factory = new CommandLineOnboarderFactory() {
      @Override
      public Onboarder createOnboarder(String apiKey) {
        apiKeys.add(apiKey);
        return new EmptyOnboarder();
      }
    };
    WebApi api = DeveloperTools.createWebApi(RestfulWebApi.AuthType.OAUTH);

    assertFalse(new CommandLineOnboardingManager(factory, api, "dev@example.com", "wrong-password",
        new StdOutLogger()).onboard());
    assertTrue(apiKeys.isEmpty());

    assertTrue(new CommandLineOnboardingManager(factory, api, "dev@example.com", "secret-password",
        new StdOutLogger()).onboard());
    assertEquals(Collections.singletonList(WebApiStandInRule.API_KEY), apiKeys);
  }
}
