// Stand-in for the engine type CertificatesDialogParams: the project only names it.
package com.teamdev.jxbrowser.chromium;

public class CertificatesDialogParams {
}
