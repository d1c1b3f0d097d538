/*
 * Extends the base played-card recognition with a fallback for when the current player's play area
 * shows nothing. If more than a second has passed since the game's last play time, it checks the
 * next player's area and then the area after that. A result in either one is taken to mean the
 * current player has already acted. It then waits 500 ms, takes the newest screenshot from the
 * screen monitor and reruns the base recognition for the current player, reporting "pass" if that
 * still finds nothing.
 */
package com.pelratro.ddzzs.ui.game.captureservice;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelratro.ddzzs.common.match.filter.FilterContext;
import com.pelratro.ddzzs.ui.game.Game;
import com.pelratro.ddzzs.ui.game.GameConfig;
import com.pelratro.ddzzs.ui.game.ScreenMonitorService;

import java.util.Optional;

public class AdvancedDefaultGameCaptureService extends GameCaptureService {
    public AdvancedDefaultGameCaptureService(Context context, GameConfig gameConfig, ScreenMonitorService screenMonitorService) {
        super(context, gameConfig, screenMonitorService);
    }

    @Override
    public Optional<String> getActionCards(Bitmap bitmap, Game game, boolean debug) {
        Optional<String> parentResult = super.getActionCards(bitmap, game, debug);
        if (parentResult.isPresent()) {
            return parentResult;
        }
        // Milliseconds since the last recorded play. Both checks below run only when this is above
        // 1000: 1500 qualifies, while 800 falls through and returns the empty base result.
        long elapsed = System.currentTimeMillis() - game.getLastPlayTime();
        if (elapsed > 1000L) {
            // This check runs the full filter chain, so its items are also stored in the shared
            // legal-action holder under the next player's scene.
            FilterContext nextContext = getActionCards(game, bitmap,
                    getCardArea(game.getUserRole(), game.getCurrentPlayer().getNextPlayerRole()),
                    getActionCardIconsByRole(game.getUserRole(), game.getCurrentPlayer().getNextPlayerRole()),
                    getPassIconByRole(game.getUserRole(), game.getCurrentPlayer().getNextPlayerRole()),
                    getWaitIconsByRole(game.getUserRole(), game.getCurrentPlayer().getNextPlayerRole()),
                    getActionIndexByRole(game.getUserRole(), game.getCurrentPlayer().getNextPlayerRole()),
                    debug);
            if (nextContext.getFinalResult().isPresent()) {
                // 等待500毫秒, 重新识图并匹配.
                try {
                    // The pause gives the screen time to show the current player's cards before
                    // they are read again. It blocks the calling thread, and an interrupt is
                    // rethrown as an unchecked exception.
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                Optional<Bitmap> latestImageOptional = screenMonitorService.getLatestImage();
                if (!latestImageOptional.isPresent()) {
                    // parentResult is always empty at this point, so a missing fresh frame gives
                    // an empty result rather than "pass".
                    return parentResult;
                }
                Optional<String> rematchOptional = super.getActionCards(latestImageOptional.get(), game, debug);
                if (rematchOptional.isPresent()) {
                    return rematchOptional;
                } else {
                    // A later seat has acted while this one still shows no cards, so the current
                    // player is reported as having passed.
                    return Optional.of("pass");
                }
            }
        }

        // This second check looks two seats past the current player and is reached only when the
        // first check found nothing.
        if (elapsed > 1000L) {
            FilterContext nextNextContext = getActionCards(game, bitmap,
                    getCardArea(game.getUserRole(), game.getCurrentPlayer().getNextPlayerRole().getNextPlayerRole()),
                    getActionCardIconsByRole(game.getUserRole(), game.getCurrentPlayer().getNextPlayerRole().getNextPlayerRole()),
                    getPassIconByRole(game.getUserRole(), game.getCurrentPlayer().getNextPlayerRole().getNextPlayerRole()),
                    getWaitIconsByRole(game.getUserRole(), game.getCurrentPlayer().getNextPlayerRole().getNextPlayerRole()),
                    getActionIndexByRole(game.getUserRole(), game.getCurrentPlayer().getNextPlayerRole().getNextPlayerRole()),
                    debug);
            if (nextNextContext.getFinalResult().isPresent()) {
                // 等待500毫秒, 重新识图并匹配.
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                Optional<Bitmap> latestImageOptional = screenMonitorService.getLatestImage();
                if (!latestImageOptional.isPresent()) {
                    return parentResult;
                }
                Optional<String> rematchOptional = super.getActionCards(latestImageOptional.get(), game, debug);
                if (rematchOptional.isPresent()) {
                    return rematchOptional;
                } else {
                    return Optional.of("pass");
                }
            }
        }

        return parentResult;
    }
}
