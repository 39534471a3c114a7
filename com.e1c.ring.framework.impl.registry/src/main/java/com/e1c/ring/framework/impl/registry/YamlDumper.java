/*
 * Serializes an object to YAML through SnakeYAML, using four-space block style, plain scalars and
 * the platform line separator.
 */
package com.e1c.ring.framework.impl.registry;

import java.io.Writer;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Помощник сохранения объекта в YAML файл.
 */
public final class YamlDumper
{
  public static void writeYaml(Object data, Writer pw) throws YAMLException
  {
    DumperOptions options = new DumperOptions();
    options.setIndent(4);
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    options.setDefaultScalarStyle(DumperOptions.ScalarStyle.PLAIN);
    options.setLineBreak(yamlLineSeparator());

    Yaml yaml = new Yaml(options);
    yaml.dump(data, pw);
  }

  private YamlDumper()
  {
  }

  private static DumperOptions.LineBreak yamlLineSeparator()
  {
    String sep = System.lineSeparator();
    for (DumperOptions.LineBreak lb : DumperOptions.LineBreak.values())
    {
      // Picks the SnakeYAML line break whose text equals the system separator; UNIX is the
      // fallback when none matches.
      if (lb.getString().equals(sep))
        return lb;
    }
    return DumperOptions.LineBreak.UNIX;
  }
}
