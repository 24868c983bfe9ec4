/*
 * Screen holds the pixel sizes, available area, density, diagonal size and scale factor of a
 * screen or viewport as an observable bean. Each setter stores the value and fires a change event
 * named after the property. equals and hashCode compare all seven size fields and ignore the
 * registered listeners.
 */
package oracle.adfmf.container.environment;

import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;

/** 
 * Representation of a Screen / Viewport.
 */
public final class Screen
{
    public Screen()
    {
    }
    
    
    //
    // ACCESSORS
    //
    public int getAvailableHeight()
    {
        return _availableHeight;
    }

    public int getAvailableWidth()
    {
        return _availableWidth;
    }

    public double getDiagonalSize()
    {
        return _diagonalSize;
    }

    public int getDpi()
    {
        return _dpi;
    }

    public int getHeight()
    {
        return _height;
    }

    public double getScaleFactor()
    {
        return _scaleFactor;
    }

    public int getWidth()
    {
        return _width;
    }

    public void setAvailableHeight(int availableHeight)
    {
        int oldValue = this._availableHeight;
        this._availableHeight = availableHeight;
        // The int values are passed into the change event, so listeners receive the old and new
        // sizes together with the property name.
        _propertyChangeSupport.firePropertyChange("availableHeight", oldValue, availableHeight);
    }

    public void setAvailableWidth(int availableWidth)
    {
        int oldValue = this._availableWidth;
        this._availableWidth = availableWidth;
        _propertyChangeSupport.firePropertyChange("availableWidth", oldValue, availableWidth);
    }

    public void setDiagonalSize(double diagonalSize)
    {
        double oldValue = this._diagonalSize;
        this._diagonalSize = diagonalSize;
        _propertyChangeSupport.firePropertyChange("diagonalSize", oldValue, diagonalSize);
    }

    public void setDpi(int dpi)
    {
        int oldValue = this._dpi;
        this._dpi = dpi;
        _propertyChangeSupport.firePropertyChange("dpi", oldValue, dpi);
    }

    public void setHeight(int height)
    {
        int oldValue = this._height;
        this._height = height;
        _propertyChangeSupport.firePropertyChange("height", oldValue, height);
    }

    public void setScaleFactor(double scaleFactor)
    {
        double oldValue = this._scaleFactor;
        this._scaleFactor = scaleFactor;
        _propertyChangeSupport.firePropertyChange("scaleFactor", oldValue, scaleFactor);
    }

    public void setWidth(int width)
    {
        int oldValue = this._width;
        this._width = width;
        _propertyChangeSupport.firePropertyChange("width", oldValue, width);
    }

    //
    // ABSTRACT OBSERVABLE IMPLEMENTATION
    //
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        _propertyChangeSupport.addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        _propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /** 
     * Equality test of all values.
     */
    public boolean equals(Object other)
    {
        // A null or non-Screen argument goes to Object.equals, which compares identity and so
        // returns false here.
        if (!(other instanceof Screen))
            return super.equals(other);
        
        Screen that = (Screen) other;
        // Doubles are compared with ==, so a NaN diagonal or scale factor makes a Screen unequal
        // even to itself, while 0.0 and -0.0 count as equal.
        if (this._availableHeight == that._availableHeight &&
            this._availableWidth == that._availableWidth &&
            this._diagonalSize == that._diagonalSize &&
            this._dpi == that._dpi &&
            this._height == that._height &&
            this._scaleFactor == that._scaleFactor &&
            this._width == that._width)
            return true;
 
        return false;
    }

    /** 
     * Hashcode implementation based upon all values.
     */
    public int hashCode()
    {
        // Folds the fields with multiplier 37 in a fixed order; for example availableHeight 10 and
        // availableWidth 20 give 10 * 37 + 20 = 390, then a diagonal of 4.7 gives 390 * 37 + 4 =
        // 14434. Overflow wraps silently.
        int result =          _availableHeight * 37 + _availableWidth;
        // The double is truncated toward zero, so diagonals of 4.1 and 4.9 add the same amount;
        // equal Screens still always produce equal hash codes.
        result = result * 37 + (int) _diagonalSize;
        result = result * 37 + _dpi;
        result = result * 37 + _height;
        result = result * 37 + (int) _scaleFactor;
        result = result * 37 + _width;
        return result;
    }

    private int _availableHeight;
    private int _availableWidth;
    private double _diagonalSize;
    private int _dpi;
    private int _height;
    private double _scaleFactor;
    private int _width;
    
    /**
     * Per-instance support with this Screen as the source; it is left out of equals and hashCode.
     */
    private PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);
}
