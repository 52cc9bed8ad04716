/*
 * Builds the edits that add permissions, an API key attribute and kit-specific activities to an
 * Android manifest, and returns them as one CodeChange. getCodeChanges runs these edits against
 * the project's manifest from the ManifestProvider. getCodeChangeDirections runs the same edits
 * against a bundled example manifest, so the result can be shown as instructions. Both go through
 * getManifestChanges, which adds expressions from getCommonChanges and then getKitChanges to an
 * ExpressionBuilder, applies them to an environment wrapping the XML, and reads the recorded
 * change back from that XML. The constructor flags and optionals decide which expressions are
 * added.
 */
package com.crashlytics.tools.android.onboard;

import com.crashlytics.reloc.com.google.common.base.Function;
import com.crashlytics.reloc.com.google.common.base.Optional;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.android.onboard.dsl.DefaultModifiableXml;
import com.crashlytics.tools.android.onboard.dsl.ModifiableXml;
import com.crashlytics.tools.android.onboard.dsl.classtransform.ExpressionBuilder;
import com.crashlytics.tools.android.onboard.dsl.general.EnvironmentFactory;
import com.crashlytics.tools.android.onboard.dsl.general.Expression;
import com.crashlytics.tools.android.onboard.dsl.xml.ManifestExpressionBuilder;
import com.crashlytics.tools.android.project.ManifestData;
import com.crashlytics.tools.android.project.ManifestProvider;
import com.crashlytics.tools.utils.FileUtils;

import java.util.Collections;
import java.util.List;

/**
 * Onboarder which generates changes for the Android manifest.
 */
public class ManifestOnboarder extends EmptyOnboarder {

    private final ManifestProvider _manifestProvider;
    /**
     * Visible to subclasses; when absent, getCommonChanges adds no API key expression.
     */
    protected final Optional<String> _apiKeyToInject;
    /**
     * When absent, getKitChanges adds nothing; when present, it is matched by artifact against
     * known kit constants.
     */
    private final Optional<Kit> _kit;
    private final boolean _injectInternetPermission;

    public ManifestOnboarder(ManifestProvider manifestProvider,
                             Optional<String> apiKeyToInject,
                             Optional<Kit> kit,
                             boolean injectInternetPermission) {
        _manifestProvider = manifestProvider;
        _apiKeyToInject = apiKeyToInject;
        _kit = kit;
        _injectInternetPermission = injectInternetPermission;
    }

    @Override
    public List<CodeChange> getCodeChanges() throws OnboardException {
        return getManifestChanges(DefaultModifiableXml.create(_manifestProvider, getLineSeparatorFunction()));
    }

    @Override
    public List<CodeChange> getCodeChangeDirections() throws OnboardException {
        return getManifestChanges(createExample());
    }

    /**
     * The ModifiableXml records the edits itself, so getCodeChange must be read only after apply
     * has run.
     */
    public List<CodeChange> getManifestChanges(ModifiableXml manifest) throws OnboardException {
        DeveloperTools.logD("Getting changes for:" + manifest);

        ExpressionBuilder builder = ExpressionBuilder.create();
        builder = getCommonChanges(builder);
        builder = getKitChanges(builder);

        // Applying mutates the manifest; the change read next reflects every expression added
        // above.
        builder.apply(EnvironmentFactory.createEnvironment(manifest));

        CodeChange changes = manifest.getCodeChange();

        DeveloperTools.logD("Manifest:" + manifest.toString());
        DeveloperTools.logD("Changes:" + changes.toString());

        // Always exactly one CodeChange, even when no expression was added.
        return Collections.singletonList(changes);
    }

    /**
     * Wraps the bundled example manifest text under the manifest title, so directions show the
     * edits against a known sample instead of the user's file.
     */
    private ModifiableXml createExample() throws OnboardException{
        return DefaultModifiableXml.create(new StringManifestProvider(OnboardingConstants.MANIFEST_TITLE,
                OnboardingExample.MANIFEST.get()), getLineSeparatorFunction());
    }

    protected String getLineSeparator(String contents) {
        return FileUtils.getLineSeparator(contents);
    }

    private ExpressionBuilder getCommonChanges(ExpressionBuilder builder) throws OnboardException {
        // Add internet permission if needed
        if (_injectInternetPermission) {
            // Adds a tag expression for the INTERNET permission, built from
            // OnboardingConstants.getPermissionTag.
            builder = builder.with(ManifestExpressionBuilder.tag(
                    OnboardingConstants.getPermissionTag("android.permission.INTERNET")));
        }

        // Add API key if needed
        if (_apiKeyToInject.isPresent()) {
            // Sets the value attribute on the API key node template to the injected key, which is
            // passed unchanged.
            builder = builder.with(ManifestExpressionBuilder.setAttribute(
                    ManifestExpressionBuilder.tag(OnboardingConstants.API_KEY_NODE_TEMPLATE_FABRIC),
                    OnboardingConstants.API_KEY_VALUE_ATTRIBUTE,
                    _apiKeyToInject.get()));
        }

        return builder;
    }

    private ExpressionBuilder getKitChanges(ExpressionBuilder builder) {
        if (_kit.isPresent()) {
            // Kits are compared with isSameArtifact, so matching is by artifact; a kit that
            // matches neither constant adds nothing.
            if (OnboardingConstants.MOPUB_KIT.isSameArtifact(_kit.get())) {
                builder = builder.with(getMoPubChanges(builder));
            } else if (OnboardingConstants.AMAZON_COGNITO_SYNC_KIT.isSameArtifact(_kit.get())) {
                // This kit needs only the network-state permission tag.
                builder = builder.with(ManifestExpressionBuilder.tag(
                        OnboardingConstants.getPermissionTag("android.permission.ACCESS_NETWORK_STATE")));
            }
        }

        return builder;
    }

    /**
     * Adds the network-state permission tag, then one activity expression per entry of
     * ManifestData.BASE_MOPUB_ACTIVITIES, in list order.
     */
    private static ExpressionBuilder getMoPubChanges(ExpressionBuilder builder) {
        builder = builder.with(ManifestExpressionBuilder.tag(
                OnboardingConstants.getPermissionTag("android.permission.ACCESS_NETWORK_STATE")));

        for (ManifestData.ActivityData activity : ManifestData.BASE_MOPUB_ACTIVITIES) {
            builder = builder.with(createActivity(activity));
        }

        return builder;
    }

    /**
     * Builds an activity tag for the activity name and sets its ACTIVITY_CONFIG_KEY attribute to
     * the activity's configChanges value.
     */
    private static Expression<?> createActivity(ManifestData.ActivityData activity) {
        return ManifestExpressionBuilder.setAttribute(
                ManifestExpressionBuilder.tag(OnboardingConstants.getActivityTag(activity.name)),
                OnboardingConstants.ACTIVITY_CONFIG_KEY,
                activity.configChanges);
    }

    /**
     * Each call returns a new function that delegates to getLineSeparator on this instance, so a
     * subclass override of getLineSeparator decides the separator DefaultModifiableXml uses.
     */
    public Function<String, String> getLineSeparatorFunction() {
        return new Function<String, String>() {
            public String apply(String input) {
                return getLineSeparator(input);
            }
        };
    }
}
