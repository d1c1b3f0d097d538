/*
 * Carries one game's configuration as a plain data holder: a game code and name, a base width and
 * height, a float view position, named areas, icons and three scale lists; nothing here validates
 * values or sets defaults.
 */
package com.pelratro.ddzzs.data.datasource.dto;

import java.util.List;

import lombok.Data;

@Data
public class GameConfigInfo {
    private String gameCode;
    private String gameName;
    /**
     * Boxed Boolean, so an unset value stays null rather than false, and unboxing it without a
     * check throws.
     */
    private Boolean useAdvancedCaptureService;
    private IconInfo gameIcon;
    private Integer baseWidth;
    private Integer baseHeight;
    private Integer floatViewX;
    private Integer floatViewY;
    private AreaInfo flagArea;
    private AreaInfo handCardsArea;
    private AreaInfo bottomCardsArea;
    private AreaInfo player1LandlordArea;
    private AreaInfo player2LandlordArea;
    private AreaInfo selfLandlordArea;
    private AreaInfo selfCardsArea;
    private AreaInfo player1CardsArea;
    private AreaInfo player2CardsArea;
    private IconInfo flagIcon;
    private List<IconInfo> handCardIcons;
    private List<IconInfo> bottomCardIcons;
    private IconInfo player1LandlordIcon;
    private IconInfo player2LandlordIcon;
    private IconInfo selfLandlordIcon;
    private IconInfo player1PassIcon;
    private IconInfo player2PassIcon;
    private IconInfo selfPassIcon;
    private List<IconInfo> player1WaitIcons;
    private List<IconInfo> player2WaitIcons;
    private List<IconInfo> selfWaitIcons;
    /**
     * No length or range is enforced on these Double lists.
     */
    private List<Double> selfActionCardScales;
    private List<Double> playerActionCardScales;
    private List<Double> bottomCardScales;
}
