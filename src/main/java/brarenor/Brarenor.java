/*
 * Connects an Oracle Forms form to a payment terminal through the ecrlib EcrPaymentTerminal API.
 * The form writes connection and transaction values through setProperty into static fields, then
 * reads an action property. getProperty maps INITIALIZETERMINAL to initTerminal, TXNREQUEST to
 * checkConnection followed by txnRequest, TESTCONNECTION to checkConnection alone and
 * CLOSECONNECTION to closeConn. initTerminal is where the callbacks, protocol, TCP link, cash
 * register ID and request mode are applied to the shared terminalComm, so the other actions work
 * with whatever it last set up. Before a sale or refund, work left on the terminal is cleared: a
 * completed batch is read out by autoBatch and an unfinished transaction is continued. When a
 * transaction ends without an accepted or user-interrupted result,
 * emergencyProcedureForTransaction polls the terminal to learn whether the last transaction was
 * accepted.
 */
package brarenor;

import ecrlib.api.EcrCallbacks;
import ecrlib.api.EcrPaymentTerminal;
import ecrlib.api.enums.EcrBatchStatus;
import ecrlib.api.enums.EcrCommProtocol;
import ecrlib.api.enums.EcrHandlingTerminalRequestsMode;
import ecrlib.api.enums.EcrStatus;
import ecrlib.api.enums.EcrTerminalStatus;
import ecrlib.api.enums.EcrTransactionResult;
import ecrlib.api.enums.EcrTransactionType;

import oracle.forms.properties.ID;
import oracle.forms.ui.VBean;

/**
 * Oracle Forms bean that drives a payment terminal. Settings come in through setProperty, and
 * reading TXNREQUEST, INITIALIZETERMINAL, TESTCONNECTION or CLOSECONNECTION runs that action and
 * returns a status string. All state is static, so every bean instance in the JVM shares one
 * terminal and one set of settings.
 */
public class Brarenor extends VBean
{
    
    /**
     * Properties the form writes; setProperty matches each one by identity against these
     * registered IDs and stores the value in the matching static field.
     */
    protected static final ID SETIP = ID.registerProperty("SETIP");
    protected static final ID SETPORT = ID.registerProperty("SETPORT");
    protected static final ID SETTIMEOUT = ID.registerProperty("SETTIMEOUT");
    protected static final ID SETCASHREGNO = ID.registerProperty("SETCASHREGNO");
    protected static final ID SETAMOUNT = ID.registerProperty("SETAMOUNT");
    protected static final ID SETSALEFLAG = ID.registerProperty("SETSALEFLAG");
    
    /**
     * Properties the form reads to trigger an action; every read runs the whole action again,
     * including all of its terminal calls.
     */
    protected static final ID TXNREQUEST = ID.registerProperty("TXNREQUEST");
    protected static final ID INITIALIZETERMINAL = ID.registerProperty("INITIALIZETERMINAL");
    protected static final ID TESTCONNECTION = ID.registerProperty("TESTCONNECTION");
    protected static final ID CLOSECONNECTION = ID.registerProperty("CLOSECONNECTION");

    /**
     * Passed to setTransactionAmount exactly as the form sent it, with no parsing or checks here.
     */
    private static String amount = "0";
    /**
     * Result text of the last action. On every path where checkConnection returns false, it has
     * just written its reason here, and getProperty then returns it.
     */
    private static String retMessage = "";
    /**
     * Holds the string getProperty hands back for an action; TXNREQUEST returns the result of
     * txnRequest directly and uses this field only for failures.
     */
    private static String message = "";
    private static String deviceIP="";
    /**
     * Defaults used by setTcpIpLink in initTerminal unless the form sets SETPORT or SETTIMEOUT
     * first.
     */
    private static Integer devicePort = 3000;
    private static Integer timeoutms = 2000;
    private static String cashRegisterNumber = "1";
    /**
     * True selects TRANS_SALE and false selects TRANS_REFUND in txnRequest.
     */
    private static boolean saleFlag = true;

    /**
     * Status of the most recent terminal call; initTerminal, checkConnection and txnRequest all
     * overwrite it, so it reflects only the latest step.
     */
    protected static EcrStatus operationStatus = null;
    protected static EcrHandlingTerminalRequestsMode handleMode;
    /**
     * Created once at class load and never replaced, so every bean instance and every action talks
     * through this same object and its configuration.
     */
    protected static EcrPaymentTerminal terminalComm = new EcrPaymentTerminal();
    protected static EcrCallbacks callbacks;
    
    public Brarenor()
    {
    }

    @Override
    public boolean setProperty(ID property, Object value) {
        // Each branch casts the value: SETPORT and SETTIMEOUT need an Integer, SETSALEFLAG needs a
        // Boolean and the rest need a String. A value of another type throws ClassCastException,
        // and a null SETSALEFLAG throws NullPointerException on unboxing.
        if (property == SETIP) 
        {
            deviceIP = (String) value;
            System.out.println("Setting device IP: "+deviceIP);
            return true;
        }
        else if (property == SETPORT)
        {
            devicePort = (Integer) value;
            System.out.println("Setting device port: "+devicePort);
            return true;            
        }
        else if (property == SETAMOUNT)
        {
            amount = (String) value;
            System.out.println("Setting txn amount: "+amount);
            return true;            
        }
        else if (property == SETTIMEOUT)
        {
            timeoutms = (Integer) value;
            System.out.println("Setting time out: "+timeoutms);
            return true;            
        }
        else if (property == SETCASHREGNO)
        {
            cashRegisterNumber = (String) value;
            System.out.println("Setting cashRegister Number: "+cashRegisterNumber);
            return true;            
        }
        else if (property == SETSALEFLAG)
        {
            saleFlag = (Boolean) value;
            System.out.println("Setting Sale/Refund Flag, is Sale: "+saleFlag);
            return true;            
        }
        // IDs not listed above are left to VBean's own handling.
        return super.setProperty(property, value);
    }

    @Override
    public Object getProperty(ID property) {
        // The connection check comes first because it may settle a completed batch or finish a
        // pending transaction; txnRequest runs only when the check returns true.
        if (property == TXNREQUEST) 
        {
            if (checkConnection())
            {
                 try 
                 {
                    return txnRequest();
                 } catch (Exception ex) {
                     // catches any exception thrown and displays the message
                     System.out.println(ex.toString());  
                     // Any Exception or Error from txnRequest is turned into a "FAILURE^" string,
                     // so the form receives text rather than a thrown error.
                     message = "FAILURE^"+ex.toString();
                 } catch (Error e) {
                     // catches and exception of type error displays the message
                    System.out.println(e.toString());
                    message = "FAILURE^"+e.toString();
                 }
            }
            else
            {
                message = retMessage;
            }
            return message;
        }
        else if (property == INITIALIZETERMINAL) 
        {
            try
            {
               // Re-applies all stored settings to the shared terminal on each read, whatever
               // state it was left in.
               message = initTerminal();
            } catch (Exception ex) {
                // catches any exception thrown and displays the message
               System.out.println(ex.toString());
               message = "FAILURE^"+ex.toString();
            } catch (Error e) {
                // catches and exception of type error displays the message
               System.out.println(e.toString());
               message = "FAILURE^"+e.toString();
            }
               
               return message;
        }
        else if (property == TESTCONNECTION) 
        {
            // The same connection check as TXNREQUEST; on failure its reason is returned.
            if (checkConnection())
            {
                message = "SUCCESS: Terminal Connected";
            }
            else
            {
                message = retMessage;
            }
            return message;
        }
        else if (property == CLOSECONNECTION) 
        {
            try
            {
               // Uses the same "FAILURE^" wrapping as the other actions.
               message = closeConn();
            } catch (Exception ex) {
                // catches any exception thrown and displays the message
               System.out.println(ex.toString());
               message = "FAILURE^"+ex.toString();
            } catch (Error e) {
                // catches and exception of type error displays the message
               System.out.println(e.toString());
                message = "FAILURE^"+e.toString();
            }
               
               return message;
        }
        // Other IDs are left to VBean.
        return super.getProperty(property);
    }

    public static String initTerminal()
    {
        // Starts as the success text, and each failing step overwrites it, so the last failure
        // wins. For example, if setCashRegisterId fails but setHandleTerminalRequests succeeds,
        // the call returns "Error while setting cash register " followed by that status.
        retMessage = "SUCCESS: Terminal Initialized";
        System.out.println("Initializing BOIPA Terminal...");    
        // A new callbacks object is created on every call and replaces the one set before.
        callbacks = new CoreEcrCallbacks();        
        terminalComm.setCallbacks(callbacks);
        terminalComm.setProtocol(EcrCommProtocol.PROTOCOL_ESERVICE);  
        // The cash register ID and request mode are applied only when the TCP link is accepted;
        // otherwise neither is set and the link error is returned.
        operationStatus = terminalComm.setTcpIpLink(deviceIP,devicePort,timeoutms);
       if (operationStatus == EcrStatus.ECR_OK)
        {
            System.out.println("Setting tcp to "+deviceIP +" :"+operationStatus);
            operationStatus = terminalComm.setCashRegisterId(cashRegisterNumber);
            if (operationStatus == EcrStatus.ECR_OK)
            {
                System.out.println("Setting cash register: "+cashRegisterNumber +" :"+operationStatus);
            }
            else
            {
                retMessage = "Error while setting cash register "+operationStatus;
            }
            // The request mode is still set when the cash register ID was rejected.
            handleMode = EcrHandlingTerminalRequestsMode.REQUESTS_HANDLE_ALL;
            operationStatus = terminalComm.setHandleTerminalRequests(handleMode);
            if (operationStatus == EcrStatus.ECR_OK)
            {
                System.out.println("Setting terminal handle to REQUEST_HANDLE_ALL: "+operationStatus);

            }
            else
            {
                 System.out.println("Error while setting cash register "+operationStatus);
                retMessage = "Error while setting cash register "+operationStatus;
            }
        }
        else
        {
            System.out.println("Error while Setting tcp to "+deviceIP +" :"+operationStatus);
            retMessage = "Error while setting TCP IP Link"+operationStatus;
        }
        return retMessage;
    }
    
    public static boolean checkConnection()
    {
        EcrBatchStatus batchStatus;
        boolean returnConn=false;
        // Success here makes the result true; the batch check below can change it either way.
        operationStatus = terminalComm.setTransactionType(EcrTransactionType.TRANS_TEST_CONNECTION);
        if (operationStatus == EcrStatus.ECR_OK)
        {
            System.out.println("Setting type to test connection: "+operationStatus);
            returnConn = true;
        }
        else
        {
            System.out.println("Error while setting type to test connection:"+operationStatus);
            retMessage = "Error while setting type to test connection: "+operationStatus;
            returnConn = false;
        }
        // The returned status is only logged; the decision uses the value read back by
        // readTerminalStatus.
        operationStatus = terminalComm.getTerminalStatus();
        System.out.println("Get Terminal Status: "+operationStatus);

       EcrTerminalStatus terminalStatus = terminalComm.readTerminalStatus();
       System.out.println("Read Terminal Status:"+terminalStatus);
       // A completed batch is read out first, and its outcome replaces the result of the step
       // above, so a good batch gives true even if setting the test type failed.
       if(terminalStatus==EcrTerminalStatus.STATUS_BATCH_COMPLETED)
       {
            operationStatus = autoBatch();
            batchStatus = terminalComm.readBatchStatus();
           if (operationStatus == EcrStatus.ECR_OK && batchStatus == EcrBatchStatus.BATCH_SUCCESS)
            {
                System.out.println("Auto batch: " + operationStatus);
                System.out.println("Auto Batch Status: " + batchStatus);
                returnConn = true;
            }
            else
            {
                 System.out.println("Error while running auto batch: " + batchStatus);
                 retMessage = "Error while running auto batch:  " + batchStatus;
                 returnConn = false;
            }
       }
       else if (terminalStatus == EcrTerminalStatus.STATUS_WAITING_FOR_TRAN_END)
       {
            // keep continuing the pending transaction until the terminal gives its result or a step fails
            operationStatus = terminalComm.continueTransaction();
            // A null result means the transaction has not finished yet.
            EcrTransactionResult transResult = terminalComm.readTransactionResult();
            System.out.println("Read Terminal Status after continue transaction: "+transResult);
           while (transResult == null && operationStatus == EcrStatus.ECR_OK)
            {
                operationStatus = terminalComm.continueTransaction();
                transResult = terminalComm.readTransactionResult();
                System.out.println("Trying to continue previous txn:  " + transResult);
            }                         
              
       }
    // For a pending transaction and for every other status, the result is whatever the test-type
    // step decided.
    return returnConn;
    }
    /**
     * Requests batch entries by ID starting at 1 while getSingleTransactionFromBatch reports
     * ECR_OK, then returns the status of getBatchSummary. For example, a batch of 3 entries
     * requests IDs 1 to 4, and the fourth request ends the loop with ECR_NO_TERMINAL_DATA.
     */
    public static EcrStatus autoBatch()
    {
        int transactionId = 1;
        EcrStatus status;
        // read batch transactions one by one until the terminal has no more data or fails to answer
        do
        {
            status = terminalComm.setTransactionId(transactionId++);
            status = terminalComm.getSingleTransactionFromBatch();
        }
        while (EcrStatus.ECR_OK == status);
        // Called after the loop however it ended; callers then read readBatchStatus to judge
        // whether the batch succeeded.
        status = terminalComm.getBatchSummary();
        return status;
    }
    /**
     * Runs one sale or refund and returns a status string, which is also kept in retMessage. A
     * completed batch is settled first. The transaction starts only if the terminal is then ready
     * for a new one and takes its type and amount.
     */
    public static String txnRequest()
    {
        // A failed status query only records the reason; the method goes on and decides by the
        // status read back next.
        EcrStatus status = terminalComm.getTerminalStatus();
        EcrTerminalStatus terminalStatus = null;
        EcrBatchStatus batchStatus = null;
        boolean returnTxn = false;
        if (EcrStatus.ECR_OK != status)
        {
            System.out.println("Error before starting sale "+status);
            retMessage ="FAILURE: getting terminal status: "+status.toString();
            returnTxn = false;
        }
        terminalStatus = terminalComm.readTerminalStatus();
        // Kept for the refusal message at the end when no batch is run.
        batchStatus = terminalComm.readBatchStatus();
        // This message is replaced later: null is not STATUS_READY_FOR_NEW_TRAN, so the call
        // returns the "Cannot Proceed" text with a status of null.
        if (terminalStatus == null) 
        {
            System.out.println("doSale couldn't read terminal status "+terminalStatus);
            retMessage = "FAILED to read Terminal Status";
            returnTxn = false;
        }
        else if(terminalStatus==EcrTerminalStatus.STATUS_BATCH_COMPLETED)
        {
            operationStatus = autoBatch();
            batchStatus = terminalComm.readBatchStatus();
           if (operationStatus == EcrStatus.ECR_OK && batchStatus == EcrBatchStatus.BATCH_SUCCESS)
            {
                System.out.println("Doing Auto Batch from Txn " + operationStatus);
                System.out.println("Auto Batch Status: " + batchStatus);
                returnTxn = true;
            }
            else
            {
                 System.out.println("Error while running auto batch from TXN: " + batchStatus);
                 retMessage = "Error while running auto batch from TXN:  " + batchStatus;
                 returnTxn = false;
            }
        }
        else 
        {
            System.out.println("doSale terminal status "+terminalStatus);
            // This text is always replaced before returning, since every later path sets
            // retMessage.
            retMessage = "Before Sale Terminal Status:"+terminalStatus;
            returnTxn = true;

        }
        // Read again so that a batch settled above can lead straight into the new transaction in
        // the same call.
        terminalStatus = terminalComm.readTerminalStatus();
        if (terminalStatus == EcrTerminalStatus.STATUS_READY_FOR_NEW_TRAN)
        {
            if (saleFlag)
            {
                status = terminalComm.setTransactionType(EcrTransactionType.TRANS_SALE);
                System.out.println("Setting txn type to TRANS_SALE "+status);
            }
            else 
            {
                status = terminalComm.setTransactionType(EcrTransactionType.TRANS_REFUND);
                System.out.println("Setting txn type to TRANS_REFUND "+ status);
            }
        // Type and amount failures return at once, before any transaction is started.
        if (EcrStatus.ECR_OK != status)
        {
            System.out.println("Error while changing transaction type: "+status);
            retMessage ="Error while changing transaction type:"+status;
            returnTxn = false;
            return retMessage;
        }
        
        status = terminalComm.setTransactionAmount(amount);
        if (EcrStatus.ECR_OK != status)
        {
            System.out.println("Error while setting transaction amount "+status);
            retMessage = "Error while setting transaction amount:"+status;
            returnTxn = false;
            return retMessage;
        }
        else
        {
            returnTxn = true;
        }
       
       

        status = terminalComm.startTransaction();
        // Read only for the log line.
        terminalStatus = terminalComm.readTerminalStatus();
        System.out.println("Starting transaction"+status +" Terminal Status:"+terminalStatus);
        
        EcrTransactionResult result = terminalComm.readTransactionResult();
        
        // Keeps stepping the transaction until the terminal gives a result or a step fails.
        while (result == null && status == EcrStatus.ECR_OK)
        {
           status = terminalComm.continueTransaction();
           terminalStatus = terminalComm.readTerminalStatus();
           result = terminalComm.readTransactionResult();
        }
        terminalStatus = terminalComm.readTerminalStatus();
        System.out.println("Read Result: "+result +" Terminal Status:"+terminalStatus);
        // An accepted result gives "SUCCESS :" plus the result. A user interruption also gets a
        // "SUCCESS: " prefix, so the form must check the result name to tell the two apart. Any
        // other result, including null when a failed step stopped the loop, goes to
        // emergencyProcedureForTransaction.
        if (EcrTransactionResult.RESULT_TRANS_ACCEPTED == result)
        {
            System.out.println("Transaction succeeded: "+result);
            retMessage = "SUCCESS :"+result;
            returnTxn = true;
        }
        else if (EcrTransactionResult.RESULT_TRANS_INTERRUPTED_BY_USER == result)
        {
                System.out.println("Transaction Aborted: "+result);
                retMessage = "SUCCESS: "+result;
                returnTxn = true;
        }
        else if (emergencyProcedureForTransaction(true))
        {
                System.out.println("Emergency Transaction succeeded: "+result);
                retMessage = "SUCCESS: "+result;
                returnTxn = true;
        }
        else
        {
                System.out.println("Emergency Transaction failed:"+result);
                retMessage = "FAILURE:"+result;
                returnTxn = false;
        }
        }
        else
        {
            // The terminal is not ready, for example because it is busy or a batch failed to
            // settle; the message includes both statuses.
            System.out.println("Cannot Proceed with Transaction as terminal status is: "+terminalStatus + " Batch Status:"+ batchStatus);
            retMessage ="FAILURE:Cannot Proceed with Transaction as terminal status is: "+terminalStatus + " Batch Status:"+ batchStatus;
            returnTxn = false;
        }
        return retMessage;
    }
    /**
     * Polls the terminal for up to three rounds to learn how the last transaction ended, and
     * returns true only for an accepted result. A ready terminal has its last transaction data
     * read; busy, batch-completed, error, reconciliation-needed and unknown states give false at
     * once; any other state is continued. A round ends without returning when getTerminalStatus is
     * not ECR_OK, the status read is null, continueTransaction fails or its result is still null.
     * After three such rounds it returns false.
     */
    public static boolean emergencyProcedureForTransaction(boolean anotherTry)
    {
        EcrStatus status = EcrStatus.ECR_NO_TERMINAL_DATA;
        EcrTerminalStatus terminalStatus = EcrTerminalStatus.STATUS_UNKNOWN;
        for (int i = 0; i < 3; i++)
        {
            status = terminalComm.getTerminalStatus();
            if (EcrStatus.ECR_OK == status)
            {
                terminalStatus = terminalComm.readTerminalStatus();
                if (terminalStatus != null) 
                {
                    switch (terminalStatus)
                    {
                        case STATUS_READY_FOR_NEW_TRAN:
                            // Once the terminal is ready again, the stored data of the last
                            // transaction tells whether it was accepted.
                            status = terminalComm.getLastTransactionData();
                            if (EcrStatus.ECR_OK != status)
                            {
                                return false;
                            }
                            EcrTransactionResult transResult = terminalComm.readTransactionResult();
                            if (EcrStatus.ECR_OK != status)
                            {
                                return false;
                            }
                            else if (EcrTransactionResult.RESULT_TRANS_ACCEPTED == transResult)
                            {
                                return true;
                            }
                            return false;
                        case STATUS_BUSY:
                        case STATUS_BATCH_COMPLETED:
                        case STATUS_APP_ERROR:
                        case STATUS_RECON_NEEDED:
                        case STATUS_UNKNOWN:
                            return false;
                        default:
                            status = terminalComm.continueTransaction();
                            if (EcrStatus.ECR_OK == status)
                            {
                                EcrTransactionResult result = terminalComm.readTransactionResult();
                                if (result == null) 
                                {
                                    // break leaves only the switch, so the for loop starts another
                                    // round.
                                    break;
                                }
                                // With anotherTry false, every non-null result returns false;
                                // txnRequest passes true, so acceptance decides the answer there.
                                if (!anotherTry) 
                                {
                                    EcrTransactionType type = terminalComm.readTransactionType();
                                    if ((EcrTransactionResult.RESULT_TRANS_ACCEPTED == result) && (EcrTransactionType.TRANS_SALE == type))
                                    {
                                    }
                                    return false;
                                }
                                if (EcrTransactionResult.RESULT_TRANS_ACCEPTED == result) 
                                {
                                    return true;
                                }
                                else
                                {
                                    return false;
                                }
                            }
                    }
                }
            }
        }
    return false;
    }
    public static String closeConn()
    {
        // Only the status of closeConnection is reported; terminalComm itself is kept, so a later
        // INITIALIZETERMINAL reconfigures the same object.
        EcrStatus status = terminalComm.closeConnection();
        if (EcrStatus.ECR_OK != status)
        {
            retMessage = "FAILURE: to close connectionl: "+status;
        }
        else
        {
            retMessage = "SUCCESS: closed connection to Terminal";
        }
        return retMessage;
    }
}
