// Stand-in for the engine type DialogHandler: a script's alert reaches onAlert.
package com.teamdev.jxbrowser.chromium;

public interface DialogHandler {
    void onAlert(DialogParams params);

    CloseStatus onConfirmation(DialogParams params);

    CloseStatus onPrompt(PromptDialogParams params);

    CloseStatus onFileChooser(FileChooserParams params);

    CloseStatus onBeforeUnload(UnloadDialogParams params);

    CloseStatus onSelectCertificate(CertificatesDialogParams params);

    CloseStatus onReloadPostData(ReloadPostDataParams params);

    CloseStatus onColorChooser(ColorChooserParams params);
}
