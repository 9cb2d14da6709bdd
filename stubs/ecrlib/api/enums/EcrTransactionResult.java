// Stand-in for the terminal vendor's ECR library, which no registry serves: only the constants
// that the bean and the simulated terminal use.
package ecrlib.api.enums;

public enum EcrTransactionResult
{
    RESULT_TRANS_ACCEPTED, RESULT_TRANS_INTERRUPTED_BY_USER
}
