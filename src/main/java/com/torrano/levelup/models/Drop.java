/*
 * Bean that holds a drop's marker, chance and maximum count through plain getters and setters,
 * with no range checks on either number.
 */
package com.torrano.levelup.models;

public class Drop
{
    private int chance, maxCount;
    private String marker;

    public String getMarker()
    {
        return marker;
    }

    public void setMarker(String marker)
    {
        this.marker = marker;
    }

    public int getChance()
    {
        return chance;
    }

    public void setChance(int chance)
    {
        this.chance = chance;
    }

    public int getMaxCount()
    {
        return maxCount;
    }

    public void setMaxCount(int maxCount)
    {
        this.maxCount = maxCount;
    }
}
