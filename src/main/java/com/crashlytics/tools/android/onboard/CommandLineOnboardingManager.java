package com.crashlytics.tools.android.onboard;

import com.crashlytics.api.Organization;
import com.crashlytics.api.WebApi;
import com.crashlytics.reloc.com.google.common.base.Function;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.tools.android.log.CrashlyticsLogger;

import java.util.List;
import java.util.Scanner;

/**
 * Drives onboarding from the terminal: checks the credentials, picks an organization, then shows
 * each code change and applies it only if the user answers "y".
 */
public class CommandLineOnboardingManager {

  private final CommandLineOnboarderFactory _onboarderFactory;
  private final WebApi _api;
  private final String _email;
  private final String _password;
  private final CrashlyticsLogger _logger;
  // One scanner for every answer: a second one would miss input the first has already buffered.
  private final Scanner _reader = new Scanner(System.in);

  /**
   * Wraps the onboarding process for the command line for the user. It allows the user to confirm
   * changes before the changes are made. Additionally, it provides updates to the user about what
   * actions are currently being taken.
   */
  public CommandLineOnboardingManager(CommandLineOnboarderFactory onboarderFactory, WebApi api,
      String email, String password, CrashlyticsLogger logger) {
    _onboarderFactory = onboarderFactory;
    _api = api;
    _email = email;
    _password = password;
    _logger = logger;
  }

  /**
   * Onboards the project with Crashlytics using the credentials provided when the class was
   * constructed.
   *
   * @return True when successfully onboarded.
   */
  public boolean onboard() {
    // Both credentials are required before any prompt is shown; a missing one is a caller error,
    // not a failed login.
    if (_email == null || _password == null) {
      throw new IllegalArgumentException("Must provide Fabric credentials in order to call onboard");
    }

    // Any exception from the API, the onboarder or the code changes ends here, gets logged and
    // makes onboard return false.
    try {
      Optional<String> crashlyticsApiKeyOpt = crashlyticsAuth(_email, _password);

      if (!crashlyticsApiKeyOpt.isPresent()) {
        return false; // authentication failed or no organization was available
      }

      // The chosen organization's API key is handed to the factory, so the changes it produces are
      // tied to that organization.
      List<CodeChange> codeChanges =
          _onboarderFactory.createOnboarder(crashlyticsApiKeyOpt.get()).getCodeChanges();

      applyCodeChanges(codeChanges);
    } catch (Exception e) {
      _logger.logE("Onboarding error:", e);
      System.out.println(
          "Yikes, looks like we had a hiccup when onboarding your app. "
          + "Send us a note at help@toolvendor.example!");
      return false;
    }

    System.out.println("You've successfully onboarded your app with Fabric!");
    return true;
  }

  private boolean authenticateUser(String email, String password) {
    System.out.println("Authenticating...");
    try {
      // A null result counts as a failed login, the same as an exception.
      if (_api.authenticateUser(email, password) != null) {
        return true;
      }
    } catch (Exception ex) {
      // treated as invalid credentials; the cause is logged
      _logger.logE("Authentication error:", ex);
    }
    System.out.println("Looks like those are invalid credentials. Try again!");

    return false;
  }

  void printOrgNames(List<Organization> orgs) {
    for (int i = 0; i < orgs.size(); i++) {
      // Numbers are shown starting at 1, so "1." is index 0 in the list.
      System.out.printf("%d. %s\n", i + 1, orgs.get(i).getName());
    }
  }

  Optional<Organization> promptUserToChooseOrg(List<Organization> orgs, Scanner reader) {
    // Display prompt and get input
    System.out.print("> ");
    // Turns the 1-based number the user typed back into a list index. Input that is not an integer
    // makes nextInt throw, and onboard catches that.
    int orgChoice = reader.nextInt() - 1;

    Organization org = null;
    // An out-of-range number, such as 0 or one past the list size, gives absent instead of
    // throwing.
    if (orgChoice >= 0 && orgChoice < orgs.size()) {
      org = orgs.get(orgChoice);
    }
    return Optional.fromNullable(org);
  }

  /**
   * Prompts the user to pick an organization.
   *
   * @param orgs List of organizations for the user.
   * @param reader Reader for command line input.
   * @return The selected organization.
   */
  Organization chooseOrgFromList(List<Organization> orgs, Scanner reader) {
    // Print instructions and display orgs with indices
    Optional<Organization> orgChoice;
    // Keeps asking until the number matches a listed organization, so the result is never absent.
    while (true) {
      System.out.println("Which organization should this app be a part of?");
      printOrgNames(orgs);
      orgChoice = promptUserToChooseOrg(orgs, reader);
      if (orgChoice.isPresent()) {
        break;
      }
      System.out.println("Yikes, that wasn't one of the choices. Please try again!");
    }

    return orgChoice.get();
  }

  private Optional<Organization> getOrganization(Scanner reader) {
    // Fetch orgs
    List<Organization> orgs = null;
    try {
      orgs = _api.getOrgs(false);
    } catch (Exception e) {
      _logger.logE("Exception when retrieving user orgs", e);
      System.out.println(
          "Whoops, looks like something went wrong. "
          + "Send us a note at help@toolvendor.example!");
      return Optional.absent();
    }

    // A null list and an empty list are handled the same way: the user is told, and nothing is
    // onboarded.
    if (orgs == null || orgs.size() == 0) {
      System.out.println(
          "There aren't any organizations associated with this account. "
          + "Send us a note at help@toolvendor.example!");
      return Optional.absent();
    }

    Organization organization;
    // With only one organization the user is not asked to choose.
    if (orgs.size() == 1) {
      // Single org? No choice but to use it!
      Organization onlyOrg = orgs.get(0);
      System.out.printf("Found \"%s\" organization\n", onlyOrg.getName());
      organization = onlyOrg;
    } else {
      // Display choices to the user
      organization = chooseOrgFromList(orgs, reader);
    }
    return Optional.of(organization);
  }

  private Optional<String> crashlyticsAuth(String email, String password) {
    if (!authenticateUser(email, password)) {
      return Optional.absent();
    }

    // Only the API key of the chosen organization is needed. An absent organization gives an
    // absent key.
    return getOrganization(_reader).transform(new Function<Organization, String>() {
      @Override
      public String apply(Organization org) {
        return org.getApiKey();
      }
    });
  }

  private void applyCodeChanges(List<CodeChange> codeChanges) {
    try {
      // Changes are confirmed one at a time and in list order, so declining one does not skip the
      // ones after it.
      for (CodeChange codeChange : codeChanges) {
        if (confirmChange(codeChange, _reader)) {
          codeChange.applyChange();
        }
        System.out.println("");
      }
    } catch (Code.CodeModificationException e) {
      _logger.logE("Error occurred when applying code changes:", e);
      // The process exits here, so a failed modification never returns to onboard and never
      // reaches its success message.
      System.exit(1);
    }
  }

  private boolean confirmChange(CodeChange codeChange, Scanner reader) {
    System.out.println(codeChange.getPrettyTitle());
    System.out.println(codeChange.toString());

    // A change with no edits is shown but never asked about, and counts as declined.
    if (codeChange.getChanges().size() == 0) {
      System.out.println("");
      return false;
    }

    System.out.println("Allow changes? (y/n)");

    String answer = reader.next();
    // Only a lowercase "y" exactly counts as approval. Any other token, including "Y" or "yes",
    // declines the change.
    return answer.equals("y");
  }

}
