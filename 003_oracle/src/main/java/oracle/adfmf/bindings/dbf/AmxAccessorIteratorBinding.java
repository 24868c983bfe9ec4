package oracle.adfmf.bindings.dbf;

import oracle.adfmf.metadata.page.AccessorIteratorDefinition;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * Iterator binding whose metadata is an AccessorIteratorDefinition built from the raw XML passed
 * in. The parent constructor gets only the container.
 */
public class AmxAccessorIteratorBinding extends AmxIteratorBinding
{
    /**
     * Creates a new <code>AmxAccessorIteratorBinding</code> instance.
     *
     * @param metadata a definition of design time metadata for this element.
     * @param parentContainer the parent container for the binding.
     */
    public AmxAccessorIteratorBinding(XmlAnyDefinition metadata, AmxBindingContainer parentContainer)
    {
        super(parentContainer);
        this.metadata = new AccessorIteratorDefinition(metadata);
    }

    /**
     * Returns if this iterator should be loaded in the background.
     *
     * @return True if the iterator will be loaded in the background, false otherwise.
     */
    public boolean isDelayedLoad()
    {
        return m_isDelayedLoad;
    }

    /**
     * Sets if this iterator should be loaded in the background.
     *
     * @param isDelayedLoad True if the iterator should be loaded in the background, false otherwise.
     */
    public void setDelayedLoad(boolean isDelayedLoad)
    {
        m_isDelayedLoad = isDelayedLoad;
    }

    /**
     * Starts false, so the iterator is not loaded in the background until setDelayedLoad(true) is
     * called.
     */
    private boolean m_isDelayedLoad = false;
}
