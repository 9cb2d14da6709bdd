// Stand-in for the terminal vendor's ECR library, which no registry serves: only the constants
// that the bean and the simulated terminal use.
package ecrlib.api.enums;

public enum EcrHandlingTerminalRequestsMode
{
    REQUESTS_HANDLE_ALL
}
