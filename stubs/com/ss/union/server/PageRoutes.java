/* Part of the SDK server stand-in (SdkServer): the SDK's web pages. The validate page, which the
   in-app browser opens first, sends the browser on to its redirect_url; the customer service page
   is a plain page. */
package com.ss.union.server;

import java.nio.charset.StandardCharsets;

class PageRoutes {
    static void register(SdkServer server) {
        server.redirect("/uapp/front/validate", "redirect_url");
        server.serve("/customer_system/", "text/html; charset=utf-8", page("Customer service"));
    }

    /** A plain page with the title as its heading. */
    static byte[] page(String title) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
    }
}
