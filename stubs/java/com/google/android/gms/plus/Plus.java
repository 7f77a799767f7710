/*
 * Stand-in of Google+ (Plus): the signed-in account (standin.GoogleStandIn.account) and the people
 * it can see (standin.GoogleStandIn.people).
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.List;

import standin.GoogleStandIn;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient client) {
            client.checkConnected();
            GoogleStandIn.Person account = GoogleStandIn.account;
            return account == null ? null : new Person(account.id, account.name, account.imageUrl);
        }

        @Override
        public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
            client.checkConnected();
            final List<Person> list = new ArrayList<>();
            synchronized (GoogleStandIn.class) {
                for (GoogleStandIn.Person p : GoogleStandIn.people) {
                    list.add(new Person(p.id, p.name, p.imageUrl));
                }
            }
            return new PendingResult<LoadPeopleResult>(() -> new PersonBuffer(list));
        }
    };

    private Plus() {
    }
}
