/*
 * Describes the features of one kit version, parsed from JSON by Gson. Each Feature holds ordered
 * Steps, and each Step maps language names to a Language with HTML and code snippets. Callers walk
 * a feature by index with stepCount and getStep, and pick a Step's text with getDefaultLanguage.
 */
package com.crashlytics.api;

import com.crashlytics.reloc.com.google.common.collect.Iterables;
import com.crashlytics.reloc.com.google.gson.Gson;
import com.crashlytics.reloc.com.google.gson.GsonBuilder;
import com.crashlytics.reloc.com.google.gson.annotations.SerializedName;

import java.util.Map;

public class KitFeaturesDetail
{
  public static KitFeaturesDetail fromJson(String aJson)
  {
    Gson gson = new GsonBuilder().create();
    return gson.fromJson(aJson, KitFeaturesDetail.class);
  }

  @SerializedName("kit-name")
  public final String kitName;

  @SerializedName("kit-version")
  public final String kitVersion;

  public final Feature[] features;

  public KitFeaturesDetail()
  {
    this(null, null, null);
  }

  public KitFeaturesDetail(String aKitName, String aKitVersion, Feature[] aFeatures)
  {
    kitName = aKitName;
    kitVersion = aKitVersion;
    features = aFeatures;
  }

  public static class Feature
  {
    public final String name;
    public final String description;
    public final Step[] steps;

    public Feature()
    {
      this(null, null, null);
    }

    public Feature(String aName, String aDescription, Step[] aSteps)
    {
      name = aName;
      description = aDescription;
      steps = aSteps;
    }

    /**
     * An index outside the array is reported as InvalidStepIndexException carrying the original
     * message, so callers can catch the narrower type.
     */
    public Step getStep(int aStepIndex) throws InvalidStepIndexException
    {
      try
      {
        return steps[aStepIndex];
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
        throw new InvalidStepIndexException(e.getMessage());
      }
    }

    /**
     * A feature with no steps array counts as having zero steps.
     */
    public int stepCount()
    {
      return (steps == null) ? 0 : steps.length;
    }

    /**
     * Extends ArrayIndexOutOfBoundsException, so existing handlers for that type still catch it.
     */
    public static class InvalidStepIndexException extends ArrayIndexOutOfBoundsException
    {
      public InvalidStepIndexException(String aMessage)
      {
        super(aMessage);
      }
    }
  }

  public static class Step
  {
    public final String title;
    public final Map<String, Language> languages;

    public Step()
    {
      this(null, null);
    }

    public Step(String aTitle, Map<String, Language> aLanguages)
    {
      title = aTitle;
      languages = aLanguages;
    }

    public Language getDefaultLanguage()
    {
      // The default is the first value in the map's iteration order. It is null when the map is
      // null or empty.
      return languages == null ? null : Iterables.getFirst(languages.values(), null);
    }
  }

  public static class Language
  {
    public final String html;
    public final String[] snippets;

    public Language()
    {
      this(null,null);
    }

    public Language(String aHtml, String[] aSnippets)
    {
      html = aHtml;
      snippets = aSnippets;
    }
  }
}
