// Stand-in for the terminal vendor's ECR library and the card terminal it drives, which no registry
// serves: one terminal simulated in-process, with no network. Only the calls that the bean makes,
// plus two device events for tests: closeBatch() and loseAnswers(n).
package ecrlib.api;

import ecrlib.api.enums.EcrBatchStatus;
import ecrlib.api.enums.EcrCommProtocol;
import ecrlib.api.enums.EcrHandlingTerminalRequestsMode;
import ecrlib.api.enums.EcrStatus;
import ecrlib.api.enums.EcrTerminalStatus;
import ecrlib.api.enums.EcrTransactionResult;
import ecrlib.api.enums.EcrTransactionType;

public class EcrPaymentTerminal
{
    private boolean connected;
    private EcrCallbacks callbacks;
    private EcrCommProtocol protocol;
    // the terminal's own state
    private EcrTerminalStatus status = EcrTerminalStatus.STATUS_READY_FOR_NEW_TRAN;
    private EcrTransactionType type;
    private String amount;
    private EcrTransactionType lastType;
    private EcrTransactionResult lastResult;
    private int batchSize;
    private EcrBatchStatus batchStatus;
    private int transactionId;
    private int answersToLose;
    private int lostAnswers;
    // what the cash register last read from the terminal's answers
    private EcrTerminalStatus readStatus;
    private EcrTransactionResult readResult;
    private EcrTransactionType readType;
    private EcrBatchStatus readBatch;

    public EcrStatus setProtocol(EcrCommProtocol protocol)
    {
        this.protocol = protocol;
        return EcrStatus.ECR_OK;
    }

    /** The cash register's answers to the terminal's prompts, and where it reports its status. */
    public void setCallbacks(EcrCallbacks callbacks)
    {
        this.callbacks = callbacks;
    }

    public EcrStatus setTcpIpLink(String ip, int port, int timeoutMs)
    {
        if (ip == null || ip.isEmpty() || port < 1 || port > 65535 || timeoutMs < 1)
        {
            return EcrStatus.ECR_BAD_PARAMETER;
        }
        connected = true;
        return answer(EcrStatus.ECR_OK, false);
    }

    public EcrStatus closeConnection()
    {
        if (!connected) return EcrStatus.ECR_NOT_CONNECTED;
        connected = false;
        return EcrStatus.ECR_OK;
    }

    public EcrStatus setCashRegisterId(String id)
    {
        if (!connected) return EcrStatus.ECR_NOT_CONNECTED;
        return answer(id == null || id.isEmpty() ? EcrStatus.ECR_BAD_PARAMETER : EcrStatus.ECR_OK, false);
    }

    public EcrStatus setHandleTerminalRequests(EcrHandlingTerminalRequestsMode mode)
    {
        if (!connected) return EcrStatus.ECR_NOT_CONNECTED;
        return answer(EcrStatus.ECR_OK, false);
    }

    public EcrStatus setTransactionType(EcrTransactionType type)
    {
        if (!connected) return EcrStatus.ECR_NOT_CONNECTED;
        this.type = type;
        return answer(EcrStatus.ECR_OK, false);
    }

    /** Takes a positive whole number of minor units in digits: "1250" is 12.50. */
    public EcrStatus setTransactionAmount(String amount)
    {
        if (!connected) return EcrStatus.ECR_NOT_CONNECTED;
        this.amount = amount != null && amount.matches("0*[1-9][0-9]*") ? amount : null;
        return answer(this.amount == null ? EcrStatus.ECR_BAD_PARAMETER : EcrStatus.ECR_OK, false);
    }

    public EcrStatus getTerminalStatus()
    {
        if (!connected) return EcrStatus.ECR_NOT_CONNECTED;
        return answer(EcrStatus.ECR_OK, false);
    }

    public EcrStatus startTransaction()
    {
        if (!connected) return EcrStatus.ECR_NOT_CONNECTED;
        if (status != EcrTerminalStatus.STATUS_READY_FOR_NEW_TRAN || amount == null
                || (type != EcrTransactionType.TRANS_SALE && type != EcrTransactionType.TRANS_REFUND))
        {
            return answer(EcrStatus.ECR_BAD_PARAMETER, false);
        }
        lastType = type;
        lastResult = null;
        setStatus(EcrTerminalStatus.STATUS_BUSY);
        return answer(EcrStatus.ECR_OK, true);
    }

    /** Reads the card of a busy transaction, or ends one that waits for the cash register with the outcome of its card read. */
    public EcrStatus continueTransaction()
    {
        if (!connected) return EcrStatus.ECR_NOT_CONNECTED;
        if (status == EcrTerminalStatus.STATUS_BUSY)
        {
            lostAnswers = answersToLose;
            answersToLose = 0;
            lastResult = callbacks != null && callbacks.waitForCard("Present card")
                    ? EcrTransactionResult.RESULT_TRANS_INTERRUPTED_BY_USER : EcrTransactionResult.RESULT_TRANS_ACCEPTED;
            if (lostAnswers > 0)
            {
                setStatus(EcrTerminalStatus.STATUS_WAITING_FOR_TRAN_END);
            }
            else
            {
                end(lastResult);
            }
        }
        else if (status == EcrTerminalStatus.STATUS_WAITING_FOR_TRAN_END)
        {
            end(lastResult);
        }
        else
        {
            return answer(EcrStatus.ECR_NO_TERMINAL_DATA, false);
        }
        return answer(EcrStatus.ECR_OK, true);
    }

    public EcrStatus getLastTransactionData()
    {
        if (!connected) return EcrStatus.ECR_NOT_CONNECTED;
        return lastType == null ? answer(EcrStatus.ECR_NO_TERMINAL_DATA, false) : answer(EcrStatus.ECR_OK, true);
    }

    public EcrStatus setTransactionId(int transactionId)
    {
        if (!connected) return EcrStatus.ECR_NOT_CONNECTED;
        this.transactionId = transactionId;
        return answer(EcrStatus.ECR_OK, false);
    }

    public EcrStatus getSingleTransactionFromBatch()
    {
        if (!connected) return EcrStatus.ECR_NOT_CONNECTED;
        boolean inBatch = transactionId >= 1 && transactionId <= batchSize;
        return answer(inBatch ? EcrStatus.ECR_OK : EcrStatus.ECR_NO_TERMINAL_DATA, false);
    }

    public EcrStatus getBatchSummary()
    {
        if (!connected) return EcrStatus.ECR_NOT_CONNECTED;
        if (status != EcrTerminalStatus.STATUS_BATCH_COMPLETED)
        {
            return answer(EcrStatus.ECR_BAD_PARAMETER, false);
        }
        batchSize = 0;
        batchStatus = EcrBatchStatus.BATCH_SUCCESS;
        setStatus(EcrTerminalStatus.STATUS_READY_FOR_NEW_TRAN);
        return answer(EcrStatus.ECR_OK, false);
    }

    public EcrTerminalStatus readTerminalStatus()
    {
        return readStatus;
    }

    public EcrTransactionResult readTransactionResult()
    {
        return readResult;
    }

    public EcrTransactionType readTransactionType()
    {
        return readType;
    }

    public EcrBatchStatus readBatchStatus()
    {
        return readBatch;
    }

    /** Device event: the acquirer closes the day, and the batch waits to be settled. */
    public void closeBatch()
    {
        setStatus(EcrTerminalStatus.STATUS_BATCH_COMPLETED);
    }

    /** Device event: starting with the answer that completes the next transaction, n answers are lost. */
    public void loseAnswers(int n)
    {
        answersToLose = n;
    }

    /** An accepted transaction joins the batch. */
    private void end(EcrTransactionResult result)
    {
        lastResult = result;
        if (result == EcrTransactionResult.RESULT_TRANS_ACCEPTED)
        {
            batchSize++;
        }
        setStatus(EcrTerminalStatus.STATUS_READY_FOR_NEW_TRAN);
    }

    private void setStatus(EcrTerminalStatus status)
    {
        if (status != this.status && callbacks != null)
        {
            callbacks.handleStatusChange(status);
        }
        this.status = status;
    }

    /** The terminal's answer carries its status, and that of a transaction where it has one; a lost one carries nothing. */
    private EcrStatus answer(EcrStatus answer, boolean withTransaction)
    {
        if (lostAnswers > 0)
        {
            lostAnswers--;
            return EcrStatus.ECR_TIMEOUT;
        }
        readStatus = status;
        readBatch = batchStatus;
        if (withTransaction)
        {
            readResult = lastResult;
            readType = lastType;
        }
        return answer;
    }
}
