/*
 * Holds one namespace's tag definitions keyed by tag name. The package-private addTag, called
 * while parsing, replaces any earlier definition of the same name.
 */
package oracle.maf.impl.amx.metadata;

import java.util.HashMap;
import java.util.Map;

import oracle.maf.api.amx.metadata.TagDefinition;
import oracle.maf.api.amx.metadata.TagLibrary;

public class TagLibraryImpl
  implements TagLibrary
{
  TagLibraryImpl(String namespace)
  {
    _namespace = namespace;
  }

  public String getNamespace()
  {
    return _namespace;
  }

  /**
   * Returns the live key view of the tag map, not a copy.
   */
  public Iterable<String> getTagNames()
  {
    return _tags.keySet();
  }

  public TagDefinition getTag(String name)
  {
    return _tags.get(name);
  }

  void addTag(TagDefinition tag)
  {
    _tags.put(tag.getName(), tag);
  }

  private final String _namespace;
  private final Map<String, TagDefinition> _tags = new HashMap<>();
}
