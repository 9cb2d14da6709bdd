// Stand-in for the terminal vendor's ECR library, which no registry serves: the terminal's prompts
// and events, answered by the cash register.
package ecrlib.api;

import ecrlib.api.enums.EcrTerminalStatus;

public interface EcrCallbacks
{
    void handleDevLog(String logMessage);

    void handleCommLog(String logMessage);

    void handleBusLog(String logMessage);

    void handleStatusChange(EcrTerminalStatus terminalStatus);

    boolean askForSignature(String prompt);

    boolean askForCopy(String prompt);

    int askForCurrency(String[] currencies);

    int askForSelection(String[] options, String prompt);

    boolean waitForCard(String prompt);

    void waitForCardRemoval(String prompt);

    boolean waitForPin(String prompt);

    void showOkScreen(String text);

    boolean showYesNoScreen(String text);

    void showPromptScreen(String text);

    String getCashbackAmount(String prompt, int minLength, int maxLength);

    String getAuthorizationCode(String prompt, int minLength, int maxLength);

    String getUserData(String prompt, int minLength, int maxLength, EcrCallbackDataInput dataInput);

    String getAmount(String prompt, int minLength, int maxLength);
}
