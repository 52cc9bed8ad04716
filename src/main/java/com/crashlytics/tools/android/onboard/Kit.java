/*
 * Describes a kit by its Maven group and artifact, an optional version, its initialization, the
 * account key names it needs, its build properties and its group. The three factories derive the
 * service id by joining group and artifact with a dot, and they differ in what they fill in: only
 * createLegacyKit sets a version. Callers choose a factory by kind of kit and then read the values
 * through getters. The kit group is the one value that can change later, through
 * registerAsKitGroup.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.reloc.com.google.common.base.Optional;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A kit that a project can depend on: its Maven coordinates, how it is started and the account
 * keys it needs. Its service id is its group and artifact joined with a dot, as the one kit built
 * with the public constructor spells it out.
 */
public class Kit {

  /**
   * These flags are only accepted by the factories and the public constructor.
   */
  public enum Packaging { AAR, JAR }
  public enum HasProguardConfig { YES, NO }
  public enum HasAutomaticAccountProvisioning { YES, NO }
  public enum NeedsFabricBase { YES, NO }

  /**
   * The identifier the kit is known by; the factories make it groupId + "." + artifactId, while
   * the public constructor takes it as passed.
   */
  private final String _kitServiceId;
  private final String _groupId;
  private final String _artifactId;
  /**
   * Present only for legacy kits or when the public constructor is given one.
   */
  private final Optional<String> _version;
  /**
   * A kit built here has at most one of the two initializations: the standard and legacy factories
   * set only the first, the third-party factory and the public constructor only the second.
   */
  private final Optional<FabricKitInitialization> _fabricKitInitialization;
  private final Optional<KitInitialization> _kitInitialization;
  private final List<KeyName> _accountKeyNames;
  private final Set<BuildProperty> _buildProperties;
  /**
   * The only field that is not final: registerAsKitGroup replaces it after construction.
   */
  private Optional<KitGroup> _kitGroup;

  /**
   * Display names, icons, packaging and the other descriptive values are taken for the callers'
   * sake; nothing reads them back.
   */
  public static Kit createStandardKit(String featureId, String groupId, String artifactId, String displayName,
      Optional<FabricKitInitialization> fabricKitInitialization, Optional<String> description,
      Optional<String> shortName, Optional<String> icon, Optional<String> fullIcon, String notes,
      Packaging packaging, HasProguardConfig hasProguardConfig,
      HasAutomaticAccountProvisioning hasAutomaticAccountProvisioning, NeedsFabricBase needsFabricBase,
      List<KeyName> accountKeyNames, Optional<String> extra, Set<BuildProperty> buildProperties,
      Optional<DocumentationDescriptor> documentation, Optional<KitGroup> kitGroup) {
    // E.g. group "com.crashlytics.sdk.android" and artifact "crashlytics" give the service id
    // "com.crashlytics.sdk.android.crashlytics".
    return new Kit(groupId + "." + artifactId, groupId, artifactId, Optional.<String>absent(),
        fabricKitInitialization, Optional.<KitInitialization>absent(), accountKeyNames, buildProperties, kitGroup);
  }

  public static Kit createThirdPartyKit(String groupId, String artifactId, Repository repository,
      String displayName, Optional<KitInitialization> kitInitialization, Optional<String> shortName,
      Optional<String> icon, Optional<String> fullIcon, Packaging packaging, HasProguardConfig hasProguardConfig,
      HasAutomaticAccountProvisioning hasAutomaticAccountProvisioning, NeedsFabricBase needsFabricBase,
      List<KeyName> accountKeyNames) {
    // Third-party kits get no Fabric initialization, BuildProperty.none() and no group, whatever
    // the caller's other arguments.
    return new Kit(groupId + "." + artifactId, groupId, artifactId, Optional.<String>absent(),
        Optional.<FabricKitInitialization>absent(), kitInitialization, accountKeyNames, BuildProperty.none(),
        Optional.<KitGroup>absent());
  }

  public static Kit createLegacyKit(String featureId, String groupId, String artifactId, String version,
      FabricKitInitialization fabricKitInitialization, String displayName, Optional<KitGroup> kitGroup) {
    // Legacy kits are the only factory kits with a version, and they always carry a Fabric
    // initialization and no account key names.
    return new Kit(groupId + "." + artifactId, groupId, artifactId, Optional.of(version),
        Optional.of(fabricKitInitialization), Optional.<KitInitialization>absent(),
        Collections.<KeyName>emptyList(), BuildProperty.none(), kitGroup);
  }

  public Kit(String featureId, String kitServiceId, String groupId, String artifactId, Optional<String> version,
      Repository repository, String displayName, Optional<KitInitialization> kitInitialization,
      Optional<String> description, Optional<String> shortName, Optional<String> icon, Optional<String> fullIcon,
      String notes, Packaging packaging, HasProguardConfig hasProguardConfig,
      HasAutomaticAccountProvisioning hasAutomaticAccountProvisioning, NeedsFabricBase needsFabricBase,
      List<KeyName> accountKeyNames, Optional<String> extra, Set<BuildProperty> buildProperties,
      Optional<DocumentationDescriptor> documentation, Optional<KitGroup> kitGroup) {
    // Passes the service id through unchanged and always leaves the Fabric initialization absent.
    this(kitServiceId, groupId, artifactId, version, Optional.<FabricKitInitialization>absent(), kitInitialization,
        accountKeyNames, buildProperties, kitGroup);
  }

  /**
   * Lists and sets are stored as given, not copied, so changes the caller makes later show through
   * the getters.
   */
  private Kit(String kitServiceId, String groupId, String artifactId, Optional<String> version,
      Optional<FabricKitInitialization> fabricKitInitialization, Optional<KitInitialization> kitInitialization,
      List<KeyName> accountKeyNames, Set<BuildProperty> buildProperties, Optional<KitGroup> kitGroup) {
    _kitServiceId = kitServiceId;
    _groupId = groupId;
    _artifactId = artifactId;
    _version = version;
    _fabricKitInitialization = fabricKitInitialization;
    _kitInitialization = kitInitialization;
    _accountKeyNames = accountKeyNames;
    _buildProperties = buildProperties;
    _kitGroup = kitGroup;
  }

  public void registerAsKitGroup(KitGroup kitGroup) {
    // Replaces any group set at construction.
    _kitGroup = Optional.of(kitGroup);
  }

  /** Group and artifact both decide: several kits share a group, and kits share artifact ids. */
  public boolean isSameArtifact(Kit other) {
    // E.g. kits "com.a:core" and "com.b:core" share an artifact id but are different artifacts.
    return _groupId.equals(other._groupId) && _artifactId.equals(other._artifactId);
  }

  public String getKitServiceId() {
    return _kitServiceId;
  }

  public String getGroupId() {
    return _groupId;
  }

  public String getArtifactId() {
    return _artifactId;
  }

  public Optional<String> getVersion() {
    return _version;
  }

  /** group:artifact, the form kits.properties and Gradle dependencies put the version after. */
  public String getUnversionedBareGradleDependencyString() {
    // E.g. "com.crashlytics.sdk.android:crashlytics", to which the version is appended after
    // another colon.
    return _groupId + ":" + _artifactId;
  }

  public Optional<FabricKitInitialization> getFabricKitInitialization() {
    return _fabricKitInitialization;
  }

  public Optional<KitInitialization> getKitInitialization() {
    return _kitInitialization;
  }

  public Optional<KitGroup> getKitGroup() {
    return _kitGroup;
  }

  public Set<BuildProperty> getBuildProperties() {
    return _buildProperties;
  }

  public List<KeyName> getAccountKeyNames() {
    return _accountKeyNames;
  }
}
