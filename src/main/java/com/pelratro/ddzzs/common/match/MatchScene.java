/*
 * Describes one region to search: its scene kind, the screenshot bitmap, the area inside it, the
 * icons to look for and an action index. Values come from the full constructor or from the setters
 * Lombok generates. The no-argument constructor leaves the references null and actionIndex at
 * zero.
 */
package com.pelratro.ddzzs.common.match;

import android.graphics.Bitmap;

import com.pelratro.ddzzs.common.Area;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@ToString
@Data
public class MatchScene {

    private SceneEnum scene;
    private Bitmap bitmap;
    private Area area;
    private List<MatchIcon> matchIcons;
    private int actionIndex;

    public MatchScene(SceneEnum scene, Bitmap bitmap, Area area, List<MatchIcon> matchIcons, int actionIndex) {
        this.scene = scene;
        this.bitmap = bitmap;
        this.area = area;
        this.matchIcons = matchIcons;
        this.actionIndex = actionIndex;
    }

    public MatchScene() {
    }

    public SceneEnum getScene() {
        return scene;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Area getArea() {
        return area;
    }

    public List<MatchIcon> getMatchIcons() {
        return matchIcons;
    }

    public int getActionIndex() {
        return actionIndex;
    }
}
