package com.e1c.ring.framework.registry;

import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * The version of a module: one or more non-negative integers separated by dots, such as {@code 2.0.1}.
 * Versions are ordered number by number, a shorter prefix first.
 */
public final class Version implements Comparable<Version>
{
  private static final Pattern VERSION_PATTERN = Pattern.compile("\\d+(\\.\\d+)*");

  private final String text;
  private final int[] numbers;

  private Version(String text, int[] numbers)
  {
    this.text = text;
    this.numbers = numbers;
  }

  /**
   * Parses a version.
   *
   * @param text the version text
   * @return the version
   * @throws VersionFormatException if the text is {@code null}, empty or not a version
   */
  public static Version valueOf(String text)
  {
    if (text != null && VERSION_PATTERN.matcher(text).matches())
    {
      try
      {
        return new Version(text, Arrays.stream(text.split("\\.")).mapToInt(Integer::parseInt).toArray());
      }
      catch (NumberFormatException ex)
      {
        // a number too large: not a version
      }
    }
    throw new VersionFormatException(IMessagesList.Messages.invalidVersion(text));
  }

  @Override
  public int compareTo(Version other)
  {
    return Arrays.compare(numbers, other.numbers);
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof Version && Arrays.equals(numbers, ((Version)obj).numbers);
  }

  @Override
  public int hashCode()
  {
    return Arrays.hashCode(numbers);
  }

  @Override
  public String toString()
  {
    return text;
  }

  @Localizable
  interface IMessagesList
  {
    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    @DefaultString("Invalid version: \"{0}\".")
    String invalidVersion(String text);
  }
}
