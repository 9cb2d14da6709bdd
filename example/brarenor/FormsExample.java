package brarenor;

import oracle.forms.properties.ID;

/**
 * Example start that plays the Oracle Forms runtime's part: it creates the bean, sets its
 * properties by name and reads its action properties, printing each as "NAME: result".
 * Usage: FormsExample IP PORT CASHREGNO AMOUNT sale|refund
 */
public class FormsExample
{
    public static void main(String[] args)
    {
        Brarenor bean = new Brarenor();
        bean.setProperty(ID.registerProperty("SETIP"), args[0]);
        bean.setProperty(ID.registerProperty("SETPORT"), Integer.valueOf(args[1]));
        bean.setProperty(ID.registerProperty("SETCASHREGNO"), args[2]);
        bean.setProperty(ID.registerProperty("SETAMOUNT"), args[3]);
        bean.setProperty(ID.registerProperty("SETSALEFLAG"), Boolean.valueOf("sale".equals(args[4])));
        for (String action : new String[] {"INITIALIZETERMINAL", "TESTCONNECTION", "TXNREQUEST", "CLOSECONNECTION"})
        {
            System.out.println(action + ": " + bean.getProperty(ID.registerProperty(action)));
        }
    }
}
