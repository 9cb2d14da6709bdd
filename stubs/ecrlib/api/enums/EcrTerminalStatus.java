// Stand-in for the terminal vendor's ECR library, which no registry serves: only the constants
// that the bean and the simulated terminal use.
package ecrlib.api.enums;

public enum EcrTerminalStatus
{
    STATUS_READY_FOR_NEW_TRAN, STATUS_BUSY, STATUS_WAITING_FOR_TRAN_END, STATUS_BATCH_COMPLETED,
    STATUS_APP_ERROR, STATUS_RECON_NEEDED, STATUS_UNKNOWN
}
