package oracle.adfmf.test.data;

/**
 * The configuration of one test case of a test suite configuration.
 */
public class TestCaseConfig {
}
