package dev.android.player.framework.data.model;

public enum IdType
{
    /**
     * ShuffleSource uses -1, outside the 0–4 run of the others. Keep ids unique, since getTypeById
     * returns the first match.
     */
    NA(0), Artist(1), Album(2), Playlist(3), Genre(4), ShuffleSource(-1);

    public final int mId;

    /**
     * Creates a mapping between the value and id parameters for this enum, so
     * that it can be obtained later on.
     * 
     * @param id The id of the enum instance
     */
    IdType(final int id)
    {
        mId = id;
    }

    /**
     * Obtains the IdType enum used for this ID type
     * 
     * @param id The unique ID associated with this type
     * @return IdType instance
     */
    public static IdType getTypeById(final int id)
    {
        // Loop through all of the available enum IdType options
        for (IdType type : IdType.values())
        {
            if (type.mId == id)
            {
                return type;
            }
        }

        // Unknown ids throw rather than returning null.
        throw new IllegalArgumentException("Unrecognized id: " + id);
    }
}
