/*
 * Fills the public static non-final String fields of a class with bundle values keyed by each
 * field's name. load fetches the bundle through CustomCharsetControl and maps the class's declared
 * fields by name. It assigns the eligible fields, and other fields are only logged and left
 * untouched. It then checks that no eligible field is still null. load returns the loader itself
 * so calls can be chained.
 */
package com.crashlytics.tools.android.l10n;

import com.crashlytics.reloc.com.google.common.base.Function;
import com.crashlytics.reloc.com.google.common.base.Joiner;
import com.crashlytics.reloc.com.google.common.collect.Collections2;
import com.crashlytics.tools.android.DeveloperTools;
import com.crashlytics.tools.android.ResourceProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class LocalizedStringLoader {
  /**
   * Masking with FINAL as well means a public static final field gives a masked value that
   * includes FINAL, which differs from MOD_EXPECTED, so constants are excluded; a missing PUBLIC
   * bit excludes private or protected fields.
   */
  private static final int MOD_MASK = Modifier.PUBLIC | Modifier.FINAL
      | Modifier.STATIC;

  private static final int MOD_EXPECTED = Modifier.PUBLIC | Modifier.STATIC;

  private final Charset _charset;
  private final ResourceProvider _resourceProvider;

  public LocalizedStringLoader(Charset charset, ResourceProvider provider) {
    this._charset = charset;
    this._resourceProvider = provider;
  }

  /**
   * Maps each field to its name for the unassigned-fields message.
   */
  private static class NameTransformFunction implements Function<Field, String> {
    @Override
    public String apply(Field input) {
      return input.getName();
    }
  }

  /**
   * Fields A and B give "A, B".
   */
  private static String getFieldNames(List<Field> fields) {
    return Joiner.on(", ").join(
        Collections2.transform(fields, new NameTransformFunction()));
  }

  /**
   * ResourceBundle.getBundle throws MissingResourceException when no bundle for the name is found.
   */
  public LocalizedStringLoader load(Class resourceClass, String bundleName)
      throws IllegalAccessException {
    final ResourceBundle bundle = ResourceBundle.getBundle(bundleName,
        new CustomCharsetControl(_resourceProvider, _charset));
    Map<String, Field> fields = getFields(resourceClass);
    // Only fields that assignField sets are looked up in the bundle; a missing key for one of them
    // throws MissingResourceException.
    assignFields(fields, bundle);
    // Catches eligible fields left null because set() failed, since assignField only logs that
    // failure.
    validateResourceClass(resourceClass, fields);

    return this;
  }

  private void assignFields(Map<String, Field> fields, ResourceBundle bundle) {
    for (String key : fields.keySet()) {
      final Field f = fields.get(key);
      // Ineligible fields get null, and assignField skips them, so the bundle is never read for
      // their names.
      assignField(f, isValidField(f) ? bundle.getString(key) : null);
    }
  }

  static void validateResourceClass(Class clazz, Map<String, Field> fields)
      throws IllegalAccessException {

    final List<Field> nullFields = new ArrayList<Field>();

    for (Field field : fields.values()) {
      // Passing null reads the static value; only eligible fields are checked, and all of them are
      // static.
      if (isValidField(field) && field.get(null) == null) {
        nullFields.add(field);
      }
    }

    if (nullFields.size() > 0) {
      throw new IllegalStateException("These fields in Resource class ["
          + clazz.getName() + "] are unassigned ["
          + getFieldNames(nullFields) + "]");
    }
  }

  /**
   * Reflects over a class to retrieve the fields in the class. It assumes the
   * fields may not appear in order.
   *
   * @param resourceClass
   *          - non-l10n resource class
   * @return fields
   */
  static Map<String, Field> getFields(Class resourceClass) {

    // Only fields declared on this class are returned, not inherited ones; names are unique within
    // a class, so no map entry is overwritten.
    final Field[] fieldArray = resourceClass.getDeclaredFields();
    final int len = fieldArray.length;
    // Twice the field count keeps the map below the default 0.75 load factor, so it does not
    // resize while filling.
    final Map<String, Field> fields = new HashMap<String, Field>(len * 2);

    for (Field f : fieldArray) {
      fields.put(f.getName(), f);
    }

    return fields;
  }

  /**
   * A failure to set the field, such as an access error, is logged instead of thrown, leaving the
   * field as it was.
   */
  static void assignField(Field f, String value) {
    if (isValidField(f)) {
      try {
        f.set(null, value);
      } catch (Exception e) {
        DeveloperTools.logE("Crashlytics is unable to assign text resource ["
            + f + "]", e);
      }
    } else {
      DeveloperTools.logD("Crashlytics skipping field [" + f + "]");
    }
  }

  /**
   * Null-safe; the type must be exactly String, so Object or CharSequence fields do not qualify.
   */
  static boolean isValidField(Field field) {
    return field != null && field.getType().equals(String.class)
        && (field.getModifiers() & MOD_MASK) == MOD_EXPECTED;
  }
}
