/*
 * Turns a JSON object that describes one layout element into the matching LayoutNode wrapper. The
 * element type is chosen by the first of twelve keys present, tested in a fixed order from styling
 * to alternatives. That key's value is deserialized through the context as the corresponding node
 * class and then wrapped. Other keys in the object are ignored. A missing context, a non-object or
 * an object with none of the keys is reported via ErrorReporter and yields null.
 */
package fi.selbenix.common.appconfig.n3k;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import fi.selbenix.common.appconfig.ErrorReporter;

public final class LayoutNodeDeserializer implements JsonDeserializer<LayoutNode> {
  public LayoutNode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    if (context == null) {
      ErrorReporter.report("Context required");
      return null;
    } else if (json instanceof JsonObject) {
      JsonObject dictionary = (JsonObject)json;
      JsonElement rawValue = dictionary.get("styling");
      Object node;
      // Test order decides ties. {"text": ..., "image": ...} yields a Text node because text is
      // tested before image, so moving a branch changes which type wins for such objects.
      if (rawValue != null) {
        node = context.deserialize(rawValue, StylingContentNode.class);
        return new LayoutNode.StylingContent((StylingContentNode)node);
      } else {
        // rawValue is shared by every branch, so each branch must reassign it from its own key
        // before testing it.
        rawValue = dictionary.get("container");
        if (rawValue != null) {
          node = context.deserialize(rawValue, ContainerContentNode.class);
          return new LayoutNode.ContainerContent((ContainerContentNode)node);
        } else {
          rawValue = dictionary.get("text");
          if (rawValue != null) {
            node = context.deserialize(rawValue, TextNode.class);
            return new LayoutNode.Text((TextNode)node);
          } else {
            rawValue = dictionary.get("foreach");
            if (rawValue != null) {
              node = context.deserialize(rawValue, ForEachNode.class);
              return new LayoutNode.ForEach((ForEachNode)node);
            } else {
              rawValue = dictionary.get("fragment");
              if (rawValue != null) {
                node = context.deserialize(rawValue, FragmentNode.class);
                return new LayoutNode.Fragment((FragmentNode)node);
              } else {
                rawValue = dictionary.get("image");
                if (rawValue != null) {
                  node = context.deserialize(rawValue, ImageNode.class);
                  return new LayoutNode.Image((ImageNode)node);
                } else {
                  rawValue = dictionary.get("rectangle");
                  if (rawValue != null) {
                    node = context.deserialize(rawValue, RectangleNode.class);
                    return new LayoutNode.Rectangle((RectangleNode)node);
                  } else {
                    rawValue = dictionary.get("html");
                    if (rawValue != null) {
                      node = context.deserialize(rawValue, HtmlNode.class);
                      return new LayoutNode.Html((HtmlNode)node);
                    } else {
                      rawValue = dictionary.get("spacer");
                      // The spacer value is never read. Any value present, even JSON null or {},
                      // returns the shared Spacer singleton.
                      if (rawValue != null) {
                        return LayoutNode.Spacer.INSTANCE;
                      } else {
                        rawValue = dictionary.get("video");
                        if (rawValue != null) {
                          node = context.deserialize(rawValue, VideoNode.class);
                          return new LayoutNode.Video((VideoNode)node);
                        } else {
                          rawValue = dictionary.get("hstack");
                          if (rawValue != null) {
                            node = context.deserialize(rawValue, HStackNode.class);
                            return new LayoutNode.HStack((HStackNode)node);
                          } else {
                            rawValue = dictionary.get("alternatives");
                            // alternatives is tested last, so it only applies when none of the
                            // other eleven keys is present.
                            if (rawValue != null) {
                              node = context.deserialize(rawValue, AlternativesNode.class);
                              return new LayoutNode.Alternatives((AlternativesNode)node);
                            } else {
                              // The report includes the entire object, which shows which keys it
                              // actually had.
                              ErrorReporter.report(ErrorMessages.of("Unrecognized LayoutNode type ", json));
                              return null;
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    } else {
      ErrorReporter.report(ErrorMessages.of("Expected a JSON object for LayoutNode, got ", json));
      return null;
    }
  }
}
