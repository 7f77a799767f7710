/* Stand-in of Google+'s PersonBuffer: the people loaded. */
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

public final class PersonBuffer {
    private List<Person> people;

    public PersonBuffer(List<Person> people) {
        this.people = new ArrayList<>(people);
    }

    public int getCount() {
        return people.size();
    }

    public Person get(int i) {
        return people.get(i);
    }

    public void release() {
        people = new ArrayList<>();
    }
}
