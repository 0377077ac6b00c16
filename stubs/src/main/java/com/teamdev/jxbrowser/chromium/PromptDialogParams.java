// Stand-in for the engine type PromptDialogParams: the project only names it.
package com.teamdev.jxbrowser.chromium;

public class PromptDialogParams {
}
