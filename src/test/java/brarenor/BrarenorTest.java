package brarenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ecrlib.api.EcrPaymentTerminal;
import ecrlib.api.enums.EcrBatchStatus;
import ecrlib.api.enums.EcrStatus;
import ecrlib.api.enums.EcrTerminalStatus;
import ecrlib.api.enums.EcrTransactionType;

import oracle.forms.properties.ID;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

/** Drives the bean through setProperty and getProperty, as Oracle Forms does. */
public class BrarenorTest
{
    private final Brarenor bean = new Brarenor();
    /**
     * Returning true from waitForCard makes the simulated continueTransaction record
     * RESULT_TRANS_INTERRUPTED_BY_USER instead of RESULT_TRANS_ACCEPTED.
     */
    private final CoreEcrCallbacks cancelAtTheCardPrompt = new CoreEcrCallbacks()
    {
        @Override
        public boolean waitForCard(String prompt)
        {
            return true;
        }
    };

    @Before
    public void freshTerminal()
    {
        // terminalComm is static, and the simulated terminal keeps its connection, batch count,
        // status and lost answers between calls, so it is replaced here to keep tests from sharing
        // that state.
        Brarenor.terminalComm = new EcrPaymentTerminal();
        set("SETIP", "127.0.0.1");
        set("SETPORT", 3000);
        set("SETCASHREGNO", "1");
        set("SETAMOUNT", "1250");
        set("SETSALEFLAG", true);
    }

    private void set(String name, Object value)
    {
        // Each name used must be one the bean accepts, since the stub VBean's setProperty returns
        // false.
        assertTrue(bean.setProperty(ID.registerProperty(name), value));
    }

    private Object get(String name)
    {
        return bean.getProperty(ID.registerProperty(name));
    }

    @Test
    public void initializeTerminalOpensTheLinkOnlyWithAnAddress()
    {
        assertEquals("SUCCESS: Terminal Initialized", get("INITIALIZETERMINAL"));
        Brarenor.terminalComm = new EcrPaymentTerminal();
        set("SETIP", "");
        // The empty IP makes setTcpIpLink return ECR_BAD_PARAMETER before it connects; the status
        // is appended to the message with no separator.
        assertEquals("Error while setting TCP IP Link" + EcrStatus.ECR_BAD_PARAMETER, get("INITIALIZETERMINAL"));
    }

    @Test
    public void saleWaitsForTheCardThroughTheProgramsCallbacksAndIsAccepted()
    {
        get("INITIALIZETERMINAL");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The output is captured to check that the card prompt reached the program's own
        // callbacks; the finally block restores System.out even if the assertion fails.
        System.setOut(new PrintStream(printed, true));
        try
        {
            assertEquals("SUCCESS :RESULT_TRANS_ACCEPTED", get("TXNREQUEST"));
        }
        finally
        {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("waiting for card"));
    }

    @Test
    public void cancelAtTheCardPromptInterruptsTheSale()
    {
        get("INITIALIZETERMINAL");
        // Set after initialization, so this is the callback object the terminal holds when the
        // sale runs.
        Brarenor.terminalComm.setCallbacks(cancelAtTheCardPrompt);
        assertEquals("SUCCESS: RESULT_TRANS_INTERRUPTED_BY_USER", get("TXNREQUEST"));
    }

    @Test(timeout = 5000)
    public void linkLostOnceTheTerminalIsBusyEndsTheSaleInFailure()
    {
        get("INITIALIZETERMINAL");
        Brarenor.terminalComm.setCallbacks(new CoreEcrCallbacks()
        {
            @Override
            public void handleStatusChange(EcrTerminalStatus terminalStatus)
            {
                // startTransaction's move to STATUS_BUSY fires this and drops the link, so the
                // next terminal call returns ECR_NOT_CONNECTED. The timeout fails the test rather
                // than letting it hang.
                Brarenor.terminalComm.closeConnection();
            }
        });
        assertEquals("FAILURE:null", get("TXNREQUEST"));
    }

    @Test
    public void refundIsAccepted()
    {
        set("SETSALEFLAG", false);
        get("INITIALIZETERMINAL");
        assertEquals("SUCCESS :RESULT_TRANS_ACCEPTED", get("TXNREQUEST"));
        // Once lastType is set, getLastTransactionData answers with transaction data, which
        // refreshes readTransactionType.
        assertEquals(EcrStatus.ECR_OK, Brarenor.terminalComm.getLastTransactionData());
        assertEquals(EcrTransactionType.TRANS_REFUND, Brarenor.terminalComm.readTransactionType());
    }

    @Test
    public void amountInMajorUnitsIsRefused()
    {
        set("SETAMOUNT", "12.50");
        get("INITIALIZETERMINAL");
        // "12.50" fails the terminal's digits-only amount check. ECR_NO_TERMINAL_DATA on the next
        // line shows that no transaction was started.
        assertEquals("Error while setting transaction amount:ECR_BAD_PARAMETER", get("TXNREQUEST"));
        assertEquals(EcrStatus.ECR_NO_TERMINAL_DATA, Brarenor.terminalComm.getLastTransactionData());
    }

    @Test
    public void transactionAndConnectionTestNeedAnInitializedTerminal()
    {
        assertEquals("Error while setting type to test connection: ECR_NOT_CONNECTED", get("TXNREQUEST"));
        assertEquals("Error while setting type to test connection: ECR_NOT_CONNECTED", get("TESTCONNECTION"));
        get("INITIALIZETERMINAL");
        assertTrue(((String) get("TESTCONNECTION")).startsWith("SUCCESS"));
    }

    @Test(timeout = 5000)
    public void completedBatchIsSettledBeforeTheSale()
    {
        get("INITIALIZETERMINAL");
        get("TXNREQUEST");
        // While the batch is completed, startTransaction refuses, so the sale succeeds only after
        // getBatchSummary has returned the terminal to STATUS_READY_FOR_NEW_TRAN.
        Brarenor.terminalComm.closeBatch();
        assertEquals("SUCCESS :RESULT_TRANS_ACCEPTED", get("TXNREQUEST"));
        assertEquals(EcrBatchStatus.BATCH_SUCCESS, Brarenor.terminalComm.readBatchStatus());
        Brarenor.terminalComm.closeConnection();
        assertEquals(EcrStatus.ECR_NOT_CONNECTED, Brarenor.autoBatch());
    }

    @Test
    public void lostAnswerIsRecoveredByTheEmergencyProcedure()
    {
        get("INITIALIZETERMINAL");
        // The answer to continueTransaction comes back as ECR_TIMEOUT, and the terminal waits in
        // STATUS_WAITING_FOR_TRAN_END.
        Brarenor.terminalComm.loseAnswers(1);
        assertTrue(((String) get("TXNREQUEST")).startsWith("SUCCESS"));
    }

    @Test(timeout = 5000)
    public void pendingTransactionIsEndedByTheNextRequest()
    {
        get("INITIALIZETERMINAL");
        // With four answers lost, the request fails and the transaction is left pending. The next
        // continueTransaction ends it, and the following sale is expected to be accepted.
        Brarenor.terminalComm.loseAnswers(4);
        assertTrue(((String) get("TXNREQUEST")).startsWith("FAILURE"));
        assertEquals("SUCCESS :RESULT_TRANS_ACCEPTED", get("TXNREQUEST"));
        Brarenor.terminalComm.setCallbacks(cancelAtTheCardPrompt);
        Brarenor.terminalComm.loseAnswers(4);
        get("TXNREQUEST");
        // The pending transaction and the new one are both cancelled at the card prompt.
        assertEquals("SUCCESS: RESULT_TRANS_INTERRUPTED_BY_USER", get("TXNREQUEST"));
    }

    @Test
    public void connectionClosesOnce()
    {
        get("INITIALIZETERMINAL");
        assertEquals("SUCCESS: closed connection to Terminal", get("CLOSECONNECTION"));
        // The simulated closeConnection returns ECR_NOT_CONNECTED once the link is closed, and the
        // text must match the bean's exactly.
        assertEquals("FAILURE: to close connectionl: ECR_NOT_CONNECTED", get("CLOSECONNECTION"));
    }
}
