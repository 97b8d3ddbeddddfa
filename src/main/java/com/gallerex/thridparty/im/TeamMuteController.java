/*
 * Mutes or unmutes a group in the IM SDK, then stores the new state on the user and persists it
 * through ImProvider; non-group users are ignored.
 */
package com.gallerex.thridparty.im;

import com.gallerex.thridparty.im.Data.IMUser;
import com.gallerex.thridparty.im.database.ImProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;

public class TeamMuteController extends SocialImManager {

    @Override
    protected void notifyMuteChanged(IMUser user, boolean isMute) {
        if (user.isGroup) {
            NIMClient.getService(TeamService.class).muteTeam(user.userid, isMute);
            user.setMute(isMute);
            ImProvider.updateUserState(user);
        }

    }

}
