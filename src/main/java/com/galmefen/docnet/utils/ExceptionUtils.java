package com.galmefen.docnet.utils;

import android.content.Context;

public class ExceptionUtils {
    private Context _context;

    public ExceptionUtils(Context ctx){
        _context = ctx;
    }

    public void Handle(Exception ex) {
        Handle(ex, "");
    }

    public void Handle(Exception ex, String addInfo) {
        // Logging runs first, so the stack trace is printed even when no context is set and no
        // alert appears.
        Register(ex);

        // An exception without a message is shown by its type, such as "java.io.IOException".
        String msg = ex.getMessage() != null ? ex.getMessage() : ex.toString();

        ShowAlert(msg);
    }

    public void Register(Exception ex) {
        ex.printStackTrace();

    }

    private void ShowAlert(String msg) {
        // For example, "x <<<Bad PIN>>> y" shows only "Bad PIN".
        if(_context != null) {
            String temp = msg;

            // if the message holds <<<...>>>, show only the text between the markers
            if (temp.indexOf("<<<") >= 0 && temp.indexOf(">>>") > temp.indexOf("<<<"))
                temp = temp.substring(temp.indexOf("<<<") + 3, temp.indexOf(">>>"));

            (new CommonUtils(_context)).ShowAlert(temp);
        }

    }

}
