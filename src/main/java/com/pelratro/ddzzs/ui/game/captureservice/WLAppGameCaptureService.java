/*
 * Reads the cards the current player has just played, and infers a pass when nothing is found but
 * a later seat has already acted. The base class reads the given frame first. If that read is
 * empty and more than a second has passed since the game's last recorded play, it checks the seat
 * after the current player and then the seat after that. If either seat shows a recognised action,
 * it waits half a second and reads the current player again from a fresh frame. If that read is
 * still empty, it reports "pass".
 */
package com.pelratro.ddzzs.ui.game.captureservice;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelratro.ddzzs.ui.game.Game;
import com.pelratro.ddzzs.ui.game.GameConfig;
import com.pelratro.ddzzs.ui.game.ScreenMonitorService;

import java.util.Optional;

public class WLAppGameCaptureService extends GameCaptureService {

    public WLAppGameCaptureService(Context context, GameConfig gameConfig, ScreenMonitorService screenMonitorService) {
        super(context, gameConfig, screenMonitorService);
    }

    @Override
    public Optional<String> getActionCards(Bitmap bitmap, Game game, boolean debug) {
        // Any cards found by the base class on this frame are returned at once, and no inference
        // is attempted.
        Optional<String> cards = super.getActionCards(bitmap, game, debug);
        if (cards.isPresent()) {
            return cards;
        }
        // Elapsed milliseconds since the game's last play. For example, 1500 passes the "> 1000"
        // guard and 1000 exactly does not.
        long distance = System.currentTimeMillis() - game.getLastPlayTime();
        // A final result in the next seat's area, read with that seat's icons, pass icon, wait
        // icons and action index, shows that seat has already acted.
        if (distance > 1000 && getActionCards(game, bitmap, getCardArea(game.getUserRole(), game.getCurrentPlayer().getNextPlayerRole()), getActionCardIconsByRole(game.getUserRole(), game.getCurrentPlayer().getNextPlayerRole()), getPassIconByRole(game.getUserRole(), game.getCurrentPlayer().getNextPlayerRole()), getWaitIconsByRole(game.getUserRole(), game.getCurrentPlayer().getNextPlayerRole()), getActionIndexByRole(game.getUserRole(), game.getCurrentPlayer().getNextPlayerRole()), debug).getFinalResult().isPresent()) {
            try {
                // A short wait lets the current player's play, if it is just being drawn, show up
                // in the next captured frame. An interrupt becomes a RuntimeException.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }

            Optional<Bitmap> bitmapOptional = screenMonitorService.getLatestImage();
            // No newer frame means the still-empty result is returned, not "pass".
            if (!bitmapOptional.isPresent()) {
                return cards;
            }
            cards = super.getActionCards(bitmapOptional.get(), game, debug);
            if (cards.isPresent()) {
                return cards;
            }
            return Optional.of("pass");
        }
        // Repeats the check for the seat two places after the current player.
        if (distance > 1000 && getActionCards(game, bitmap, getCardArea(game.getUserRole(), game.getCurrentPlayer().getNextPlayerRole().getNextPlayerRole()), getActionCardIconsByRole(game.getUserRole(), game.getCurrentPlayer().getNextPlayerRole().getNextPlayerRole()), getPassIconByRole(game.getUserRole(), game.getCurrentPlayer().getNextPlayerRole().getNextPlayerRole()), getWaitIconsByRole(game.getUserRole(), game.getCurrentPlayer().getNextPlayerRole().getNextPlayerRole()), getActionIndexByRole(game.getUserRole(), game.getCurrentPlayer().getNextPlayerRole().getNextPlayerRole()), debug).getFinalResult().isPresent()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }

            Optional<Bitmap> bitmapOptional = screenMonitorService.getLatestImage();
            if (!bitmapOptional.isPresent()) {
                return cards;
            }
            cards = super.getActionCards(bitmapOptional.get(), game, debug);
            if (cards.isPresent()) {
                return cards;
            }
            return Optional.of("pass");
        }
        return cards;
    }
}
