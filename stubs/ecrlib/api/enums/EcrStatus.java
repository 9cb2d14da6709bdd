// Stand-in for the terminal vendor's ECR library, which no registry serves: only the constants
// that the bean and the simulated terminal use.
package ecrlib.api.enums;

public enum EcrStatus
{
    ECR_OK, ECR_NO_TERMINAL_DATA, ECR_TIMEOUT, ECR_NOT_CONNECTED, ECR_BAD_PARAMETER
}
