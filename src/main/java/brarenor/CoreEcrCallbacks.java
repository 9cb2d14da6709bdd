/*
 * Answers the terminal library's requests to the cash register without asking anyone. Log,
 * status-change and display calls do nothing; yes/no, signature, copy, card and PIN questions
 * return false; currency and option choices return index 0; cashback, authorization and user-data
 * inputs return null; getAmount returns a fixed "1000". initTerminal installs a new instance on
 * the shared terminal each time it runs.
 */
package brarenor;

import ecrlib.api.EcrCallbackDataInput;
import ecrlib.api.EcrCallbacks;
import ecrlib.api.enums.EcrTerminalStatus;

public class CoreEcrCallbacks implements EcrCallbacks
{

    @Override
    public void handleDevLog(String logMessage) {
    }

    @Override
    public void handleCommLog(String logMessage) {
    }

    @Override
    public void handleBusLog(String logMessage) {
    }

    @Override
    public void handleStatusChange(EcrTerminalStatus terminalStatus) {
    }

    @Override
    public boolean askForSignature(String prompt) {
        return false;
    }

    @Override
    public boolean askForCopy(String prompt) {
        return false;
    }

    @Override
    public int askForCurrency(String[] currencies) {
        // Returns 0 whatever the array holds, including an empty one.
        return 0;
    }

    @Override
    public int askForSelection(String[] options, String prompt) {
        return 0;
    }

    @Override
    public boolean waitForCard(String prompt) {
        // Prints a line each time the terminal asks for a card; this is the only callback that
        // leaves a trace.
        System.out.println("waiting for card");
        return false;
    }

    @Override
    public void waitForCardRemoval(String prompt) {
    }

    @Override
    public boolean waitForPin(String prompt) {
        return false;
    }

    @Override
    public void showOkScreen(String text) {
    }

    @Override
    public boolean showYesNoScreen(String text) {
        return false;
    }

    @Override
    public void showPromptScreen(String text) {
    }

    @Override
    public String getCashbackAmount(String prompt, int minLength, int maxLength) {
        return null;
    }

    @Override
    public String getAuthorizationCode(String prompt, int minLength, int maxLength) {
        return null;
    }

    @Override
    public String getUserData(String prompt, int minLength, int maxLength, EcrCallbackDataInput dataInput) {
        return null;
    }

    @Override
    public String getAmount(String prompt, int minLength, int maxLength)  {
        // Returns the same string for any prompt and length limits; it is not taken from the
        // amount set on Brarenor.
        return "1000";
    }
}
