// Stand-in for material-dialogs' DialogAction (the served 0.9.6.0 drags the old support library):
// only the value the code uses.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE
}
