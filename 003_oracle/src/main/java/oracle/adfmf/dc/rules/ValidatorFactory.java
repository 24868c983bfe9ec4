package oracle.adfmf.dc.rules;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A validator factory class used by the data control. This factory class can 
 * be extended to add system validator in addition to the validators listed below.
 */
public class ValidatorFactory {
    /**
     * Maps a metadata element name to the Validator subclass that handles it. Registering an
     * existing ID replaces the earlier class.
     */
    private static HashMap m_registeredValidators = new HashMap();

    public static void registerValidator (String validatorID, Class validatorClass) {
        m_registeredValidators.put(validatorID, validatorClass);
    }

    /**
     * Given an XmlAnyDefinition containing validator metadata, create an instance
     * of the right validator type. The type of validator is identified with the 
     * element name of the element.
     * 
     * @param validatorMetadata The data containing the metadata describing the validator information
     * @return 
     */
    public static Validator createValidator (XmlAnyDefinition validatorMetadata) throws AdfException {
        String validatorID = validatorMetadata.getElementName();
        Class validatorClass = (Class)m_registeredValidators.get(validatorID);
        try {         
          // Every registered class needs a constructor taking an XmlAnyDefinition. An unregistered
          // element name yields a null class, and the resulting exception is caught below and
          // reported as ADF-MF-11041 like any reflection failure.
          Constructor c = validatorClass.getDeclaredConstructor(new Class[]{XmlAnyDefinition.class});
          Validator validator = (Validator)c.newInstance(new Object[]{validatorMetadata});
          return validator;
        } catch (Exception e) {
          // Wrap in an AdfException and throw
          throw new AdfException("ERROR",
                                 "oracle.adfmf.resource.CDCErrorBundle",
                                 "ADF-MF-11041",
                                 new Object[] { validatorID, e.getLocalizedMessage() });          
        }
           
    }
}
