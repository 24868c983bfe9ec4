package oracle.adfmf.framework.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Options for displaying the sliding windows.
 * 
 * Not all options need to be set; options that have not been set are left out of the options map.
 */
public class AdfmfSlidingWindowOptions {
  /** The left direction */
  public static final String DIRECTION_LEFT = "left";
  /** The right direction */
  public static final String DIRECTION_RIGHT = "right";
  /** The top direction */
  public static final String DIRECTION_TOP = "top";
  /** The bottom direction */
  public static final String DIRECTION_BOTTOM = "bottom";
  /** The start (left in LTR, right in RTL) direction */
  public static final String DIRECTION_START = "start";
  /** The end (right in LTR, left in RTL) direction */
  public static final String DIRECTION_END = "end";
  /** The pinned sliding window style */
  public static final String STYLE_PINNED = "pinned";
  /** The overlaid sliding window style */
  public static final String STYLE_OVERLAID = "overlaid";
  /** If the window can't be displayed at its desired size, scale it down vertically */
  public static final String LAYOUT_PRIORITY_VERTICAL = "vertical";
  /** If the window can't be displayed at its desired size, scale it down horizontally */
  public static final String LAYOUT_PRIORITY_HORIZONTAL = "horizontal";
  /** Slide in animation */
  public static final String ANIMATION_STYLE_SLIDE_IN= "slide_in";
  
  protected static final String DIRECTION_KEY = "direction";
  protected static final String DURATION_KEY = "duration";
  protected static final String SIZE_KEY = "size";
  protected static final String STYLE_KEY = "style";
  protected static final String LAYOUT_PRIORITY_KEY = "layoutPriority";
  protected static final String ANIMATION_STYLE_KEY = "animation";

  protected String direction = null;
  /**
   * -1 marks the duration as unset, so a duration of -1 can never be sent. A value of 0 is
   * included in the map.
   */
  protected long duration = -1;
  protected String size = null;;
  protected String style = null;;
  protected String layoutPriority = null;;
  protected String animationStyle = null;

  /**
   * Sets the directional window should start offscreen and slide in from.
  
   * @param direction may be one of left, right, top, bottom, start, or end.
   * 
   * @see #DIRECTION_LEFT
   * @see #DIRECTION_RIGHT
   * @see #DIRECTION_TOP
   * @see #DIRECTION_BOTTOM
   * @see #DIRECTION_START
   * @see #DIRECTION_END
   *
   * 
   */
  public void setDirection(String direction) {
    // No validation is done: any string, including null, is stored. A null value removes the
    // direction from the options map.
    this.direction = direction;
  }

  /**
   * Returns the directional window should start offscreen and slide in from.
  
   * @return the desired direction
   */
  public String getDirection() { return this.direction; }

  /**
   * Sets speed of the animation used to show or hide the sliding window, in milliseconds.
     *
   * @param duration the desired duration of the animation, in milliseconds.
   */
  public void setDuration(long duration) { this.duration = duration; }

  /**
   * Returns the speed of the animation used to show or hide the sliding window, in milliseconds.
     *
   * @return the desired duration of the animation, in milliseconds.
   */
  public long getDuration() { return this.duration; }


  /**
   * Sets the desired size of the sliding window. This should be a percentage string, representing the percentage of the width or height, depending on the chosen direction.
   *
   * @param size the desired size of the window
   */
  public void setSize(String size)  { this.size = size; }

  /**
   * Gets the desired size of the sliding window. This should be a percentage string, representing the percentage of the width or height, depending on the chosen direction.
   *
   * @return the desired size of the window
   */
  public String getSize() { return this.size; }

  /**
   * Sets the desired style of the sliding window.
   *
   * @param style may be one of pinned or overlaid.
   * 
   * @see #STYLE_PINNED
   * @see #STYLE_OVERLAID
   * 
   */
  public void setStyle(String style) { this.style = style; }

  /**
   * Returns the desired style of the sliding window.
   *
   * @return the desired style
   */
  public String getStyle() { return this.style; }

  /**
   * Sets the desired layout priority of the sliding window. When the desired size of the window can't be properly rendered into the available viewport, this will define which dimension should be resized to fit the constraints.
   *
   * @param layoutPriority may be one of vertical or horizontal.
   * 
   * @see #LAYOUT_PRIORITY_VERTICAL
   * @see #LAYOUT_PRIORITY_HORIZONTAL
   *
   */
   public void setLayoutPriority(String layoutPriority) { this.layoutPriority = layoutPriority; }

  /**
   * Gets the desired layout priority of the sliding window. When the desired size of the window can't be properly rendered into the available viewport, this will define which dimension should be resized to fit the constraints.
   *
   * @return the desired layout priority
   */
  public String getLayoutPriority() { return this.layoutPriority; }


  /**
   * Sets the style of animation used in showing and hiding the sliding window.
   *
   * @param animationStyle may be slide_in.
   * 
   * @see #ANIMATION_STYLE_SLIDE_IN
   * 
   */
  public void setAnimationStyle(String animationStyle) { this.animationStyle = animationStyle; }

 /**
   * Gets the style of animation used in showing and hiding the sliding window.
   *
   * @return the style of animation
   */
  public String getAnimationStyle() { return this.animationStyle; }

  /**
   * Package-private. Only fields that have been set are added, so a fresh instance yields an empty
   * map. The key constants above are the map's key names.
   */
  Map getOptionsMap() {
    HashMap ret = new HashMap();

    if (animationStyle != null) {
      ret.put(ANIMATION_STYLE_KEY, animationStyle);
    }
    if (direction != null) {
      ret.put(DIRECTION_KEY, direction);
    }
    if (layoutPriority != null) {
      ret.put(LAYOUT_PRIORITY_KEY, layoutPriority);
    }
    if (size != null) {
      ret.put(SIZE_KEY, size);
    }
    if (style != null) {
      ret.put(STYLE_KEY, style);
    }
    if (duration != -1) {
      // Duration goes into the map as a Long, for example 300 becomes Long 300 under "duration".
      ret.put(DURATION_KEY, new Long(duration));
    }  

    return ret;
  }

  /**
   * @return A string representation of this object. Not suitable for parsing.
   */
  @Override
  public String toString() {
    // Builds a new options map on every call, so the output always reflects the current field
    // values.
    return "AdfmfSlidingWindowOptions [" + getOptionsMap().toString() + "]";
  }  
}
