/*
 * Lists the action names for analytics events, each constant carrying the readable text that
 * GA.event sends as the hit's action. toString returns that text rather than the constant name, so
 * CreateAccount is reported as "Create Account" and MyTOSSOrderList as "My TOSS Order List".
 */
package kr.co.galdario.toss.utils;

public enum GAEventAction {
        CreateAccount("Create Account"),

        Email("Email"),
        Facebook("Facebook"),
        RecoverByEmail("Recover By Email"),

        Navigate("Navigate"),

        Open("Open"),

        Delete("Delete"),

        LinkClick("Link Click"),

        /**
         * Names such as ProductView, Order and TOSSPay also exist in GAEventCategory with the same
         * text. The two enums are separate types, so GA.event's signature keeps a category from
         * being passed as an action.
         */
        ProductView("Product View"),
        ProductListView("Product List View"),
        MallDetailView("Mall Detail View"),
        MallListView("Mall List View"),

        Tutorial("Tutorial"),

        Improvements("Improvements"),
        MallRequest("Mall Request"),

        MyMall("My Mall"),
        Filter("Filter"),
        MyTOSSOrderList("My TOSS Order List"),
        Order("Order"),
        ProductDelete("Product Delete"),

        ExternalLink("External Link"),

        Search("Search"),
        PastSearch("Past Search"),

        TopCategories("Top Categories"),

        MallSubscribe("Mall Subscribe"),
        MallUnsubscribe("Mall Unsubscribe"),

        TOSS("TOSS"),
        TOSSCancel("TOSS Cancel"),

        MultipleKeyword("Multiple Keyword"),

        TutorialOpen("Tutorial Open"),
        LogOut("Log Out"),
        PasswordChange("Password Change"),
        PushSettings("Push Settings"),
        QuitService("Quit Service"),

        UpdateClick("Update Click"),
        Icon("Icon"),

        NewItemsPush("New Items Push"),
        NoticePush("Notice Push"),
        DeepLink("Deep Link"),

        TOSSPay("TOSS Pay"),
        OptionSelect("Option Select"),
        OptionDelete("Option Delete"),
        OptionEdit("Option Edit"),
        Call("Call"),
        OrderConfirm("Order Confirm"),
        OrderCancel("Order Cancel"),
        Confirm("Confirm"),
        Cancel("Cancel"),
        Sort("Sort");

    String value;

    GAEventAction(String action) {
        this.value = action;
    }

    /**
     * Overridden so string formatting and analytics hits use the readable label, while name()
     * still gives the constant identifier.
     */
    @Override
    public String toString() {
        return value;
    }
}
