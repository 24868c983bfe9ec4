package oracle.adf.model.adapter.bean;

/**
 * The definition of a bean data control: a plain Java class (the dcx BeanClass).
 */
public class BeanDefinition {
}
