/*
 * Names the categories passed to GA.event, each constant mapping to the readable text that
 * toString reports as the event category.
 */
package kr.co.galdario.toss.utils;

public enum GAEventCategory {
    AccountActivity("Account Activity"),
    Login("Login"),
    PasswordRecovery("Password Recovery"),

    Tab("Tab"),

    AnnouncementCard("Announcement Card"),

    MyMallCard("My Mall Card"),

    TopCategoriesCard("Top Categories Card"),

    TopMallsCard("Top Malls Card"),
    TopMalls10Card("Top Malls 10 Card"),
    TopMalls20Card("Top Malls 20 Card"),
    TopMalls30Card("Top Malls 30 Card"),

    TopItemsCard("Top Items Card"),
    NewItemsCard("New Items Card"),
    TOSSCard("TOSS Card"),
    GuideCard("Guide Card"),

    MyTOSS("My TOSS"),
    CartList("Cart List"),
    TOSSPay("TOSS Pay"),
    Order("Order"),
    MyTOSSOrderView("My TOSS Order View"),

    CategorySearch("Category Search"),
    MallSearch("Mall Search"),
    SearchResult("Search Result"),

    /**
     * Reported as "Announcement / Events", the only label here that contains a slash.
     */
    AnnouncementAndEvents("Announcement / Events"),
    Suggestion("Suggestion"),
    Tutorial("Tutorial"),
    MyInfo("My Info"),
    Version("Version"),

    AppStart("App Start"),
    AppExit("App Exit"),
    ProductListView("Product List View"),
    ProductView("Product View"),
    MallDetailView("Mall Detail View"),
    ProductSearch("Product Search"),

    TotalCard("Total Card");

    String value;

    GAEventCategory(String cat)
    {
        value = cat;
    }

    /**
     * Overrides Enum.toString even without the annotation, returning the label, so TopMalls10Card
     * is logged and sent as "Top Malls 10 Card".
     */
    public String toString()
    {
        return value;
    }
}
