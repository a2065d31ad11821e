/*
 * Declares what a wizard step accepts: page, title, messages, a host, and roster, login, auth URL
 * and show events.
 */
package com.priveria.shc.main.wizard;

/**
 * A single step of the wizard.
 */
interface WizardStep {

    void setPage(int page);

    void setTitleText(String pageTitle);

    void showMessage(String msg);

    void attachHost(WizardHost flowHost);

    boolean onRosterUpdated();

    void onLoginSuccess();

    void onAuthUrlReady(String url);

    void onShowView2();
}
