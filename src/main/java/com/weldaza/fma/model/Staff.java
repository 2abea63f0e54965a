package com.weldaza.fma.model;

import java.io.Serializable;

/** A staff member (instructor or practitioner), as read from a Staff element. */
public class Staff implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = -2063935368272914606L;

    private Long id;
    // Display name; may contain HTML.
    private String name;
    private String firstName;
    private String lastName;
    // Biography; may contain HTML.
    private String bio;
    // From the isMale tag; null when unknown.
    private Boolean male;
    // Address of the staff picture; may be null.
    private String imageUrl;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns the display name. When the server sent none, the first and last names are joined
     * instead, and an empty string is returned when those are missing too, so the result is never
     * null.
     */
    public String getName() {
        // Any non-null name wins, even an empty one. The first and last names are used only when
        // name is null.
        if (name != null) {
            return name;
        }
        StringBuilder builder = new StringBuilder();
        if (firstName != null) {
            builder.append(firstName);
        }
        if (lastName != null) {
            // The space goes in only after a first name. Example: "Ann" and "Lee" give "Ann Lee",
            // while a last name "Lee" alone gives "Lee".
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(lastName);
        }
        return builder.toString();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setMale(Boolean male) {
        this.male = male;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        // Prints the raw name, which is null where getName builds one from the other names.
        return "Staff["
                + "id=" + id
                + ", name=" + name
                + ", firstName=" + firstName
                + ", lastName=" + lastName
                + ", bio=" + bio
                + ", male=" + male
                + ", imageUrl=" + imageUrl
                + "]";
    }
}
