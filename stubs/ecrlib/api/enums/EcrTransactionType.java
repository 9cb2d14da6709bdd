// Stand-in for the terminal vendor's ECR library, which no registry serves: only the constants
// that the bean and the simulated terminal use.
package ecrlib.api.enums;

public enum EcrTransactionType
{
    TRANS_SALE, TRANS_REFUND, TRANS_TEST_CONNECTION
}
