/*
 * Hosts the app's whole navigation and global overlays in one composable that holds the current
 * `Screen` in local state and swaps page composables with a `when`. Flows from `AppState` drive
 * navigation from outside: session-restore results move the user between login and home, and a
 * pending chat request opens a conversation once login is settled. Back navigation works through
 * `popToParent`, which reads the `back` link or other fields stored in the current `Screen` to
 * pick its parent. Theme, font scale, the lock screen, a shared snackbar, the call overlay and a
 * splash layer that fades out after restore are all applied around the pages.
 */
package im.hermes.client

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.painterResource
import brinetia.composeapp.generated.resources.Res
import brinetia.composeapp.generated.resources.splash_icon
import im.hermes.client.ui.AddContactScreen
import im.hermes.client.ui.AppLockScreen
import im.hermes.client.ui.AuthScreen
import im.hermes.client.ui.BlockedUsersScreen
import im.hermes.client.ui.CallOverlay
import im.hermes.client.ui.CallScreen
import im.hermes.client.ui.ChatScreen
import im.hermes.client.ui.ConfigScreen
import im.hermes.client.ui.ConversationMediaScreen
import im.hermes.client.ui.DevicesScreen
import im.hermes.client.ui.GroupDetailScreen
import im.hermes.client.ui.HomeScreen
import im.hermes.client.ui.HomePage
import im.hermes.client.ui.HomeTab
import im.hermes.client.ui.KeyRestoreRequiredDialog
import im.hermes.client.ui.MediaScreen
import im.hermes.client.ui.NewConversationScreen
import im.hermes.client.ui.PinSetupRequiredDialog
import im.hermes.client.ui.PresenceScreen
import im.hermes.client.ui.UserProfileScreen
import im.hermes.client.ui.WelcomeScreen
import im.hermes.client.ui.PlatformBackHandler
import im.hermes.client.ui.edgeSwipeBackGesture
import im.hermes.client.ui.theme.SparrowTheme

/**
 * 顶层路由：
 * - 欢迎 → 登录 → 主界面
 * - 会话恢复如果命中会直接跳过登录页进入主界面
 *
 * 顶层容器负责渲染 transientMessage 的 SnackbarHost，所有页面共用
 */
@Composable
fun App(state: AppState = remember { AppState() }) {
    // The single source of truth for which page is shown; every callback below navigates only by
    // assigning a new `Screen` here, and starting at `Welcome` lets the restore effect decide
    // where to go next.
    var screen by remember { mutableStateOf<Screen>(Screen.Welcome) }

    // 会话恢复完成后自动跳转到 Home；未恢复则回到登录页
    val sessionRestore by state.sessionRestore.collectAsState()
    // Read together with `sessionRestore` so a successful restore moves the user on only when this
    // flag allows it.
    val sessionRestoreAutoNavigate by state.sessionRestoreAutoNavigate.collectAsState()
    // Keyed on both values, so it re-runs whenever either changes, not just once at start-up.
    LaunchedEffect(sessionRestore, sessionRestoreAutoNavigate) {
        // Restored sessions jump to `Home` only when auto-navigation is on; otherwise the user
        // stays where they are even after login is confirmed.
        if (sessionRestore == AppState.SessionRestore.Restored && sessionRestoreAutoNavigate) {
            // Limited to `Auth` and `Welcome` so a restore that finishes late cannot pull the user
            // out of a page they already opened, such as `Config`.
            if (screen == Screen.Auth || screen == Screen.Welcome) {
                screen = Screen.Home
            }
        } else if (sessionRestore == AppState.SessionRestore.NotRestored) {
            // Any page that needs a session is replaced by `Auth`; for example, a user on `Chat`
            // is sent to login, while one on `Config` keeps editing server settings.
            if (screen !is Screen.Auth && screen !is Screen.Config && screen !is Screen.Welcome) {
                screen = Screen.Auth
            }
        }
    }

    // 消费待跳转的会话
    val pendingNav by state.pendingChatNavigation.collectAsState()
    // Collected here only to resolve a display name for a pending chat request.
    val conversations by state.conversations.collectAsState()
    // `conversations` is a key so the effect re-runs when the list changes, but a request that has
    // already been consumed is not reopened by that re-run.
    LaunchedEffect(pendingNav, sessionRestore, conversations) {
        // With no pending request, nothing happens; every key change lands here first.
        val convId = pendingNav ?: return@LaunchedEffect
        // 会话恢复中，等待登录态确认后再消费（避免丢失）
        if (sessionRestore == AppState.SessionRestore.Loading) return@LaunchedEffect
        // 未登录，直接丢弃避免卡住
        if (sessionRestore == AppState.SessionRestore.NotRestored) {
            // Dropped rather than kept, since with no session there is no chat page to open and
            // the request would otherwise wait forever.
            state.consumePendingChatNavigation()
            return@LaunchedEffect
        }
        // 尝试找到会话名称，找不到则显示会话id
        val name = conversations.firstOrNull { it.id == convId }?.name?.ifBlank { null } ?: "会话 #$convId"
        // The screen is set before the request is consumed, so the request is only handed off once
        // a destination has been chosen.
        screen = Screen.Chat(convId, name)
        state.consumePendingChatNavigation()
    }

    // 保持底部导航状态
    var homeTab by remember { mutableStateOf(HomeTab.CONVERSATIONS) }
    // The page open inside Home, held here (above the lock) like the tab; it closes when Home is left.
    var homePage by remember { mutableStateOf<HomePage?>(null) }
    // Only the sub-page is reset on leaving `Home`; `homeTab` is left alone, so returning from a
    // chat restores the same tab but not an open sub-page.
    LaunchedEffect(screen) { if (screen != Screen.Home) homePage = null }

    // 系统返回键统一处理：根据当前页面回到对应的上级页面，而非直接退出 App
    val popToParent: () -> Unit = {
        screen = when (val s = screen) {
            is Screen.Chat -> s.back ?: Screen.Home
            is Screen.CallsPage, is Screen.PresencePage, is Screen.BlockedUsersPage, is Screen.NewConversation, is Screen.AddContact, is Screen.DevicesPage -> Screen.Home
            is Screen.GroupDetail -> s.back ?: Screen.Home
            is Screen.MediaPage -> Screen.Home
            is Screen.UserProfile -> s.back ?: Screen.Home
            is Screen.ConversationMedia -> {
                 // Media opened from a group carries `fromGroup` and no `back`, so it returns to
                 // the group with its info section open; media opened from a chat or profile
                 // returns through `back`, and otherwise a `Chat` is rebuilt from the stored id
                 // and name.
                 s.back ?: (s.fromGroup?.let{Screen.GroupDetail(it, openAtInfo = true)} ?: Screen.Chat(s.convId, s.convName))
            }
            else -> s
        }
    }
    // 仅在首页、配置、登录、欢迎页之外拦截返回键
    val currentScreen = screen
    // On `Home`, `Config`, `Auth` and `Welcome` this handler is off: `Home` has its own handler
    // below, and the other three fall through to the platform's default back behaviour.
    PlatformBackHandler(enabled = currentScreen !is Screen.Home && currentScreen !is Screen.Config && currentScreen !is Screen.Auth && currentScreen !is Screen.Welcome) { popToParent() }
    
    // Remembered at this level so every page shares one snackbar queue, and it is kept when the
    // page changes.
    val snackbarHostState = remember { SnackbarHostState() }
    LaunchedEffect(Unit) {
        // Keyed on `Unit`, so the collection runs for as long as `App` is composed; each
        // `showSnackbar` call suspends until its message is dismissed, which makes later messages
        // wait their turn in order.
        state.transientMessage.collect { msg ->
            snackbarHostState.showSnackbar(msg)  // 自动队列，连续多条会排队展示
        }
    }

    // 在首页时拦截返回键，最小化应用而非退出
    PlatformBackHandler(enabled = screen is Screen.Home) {
        // Pressing back on the home screen sends the app to the background, so the user cannot
        // accidentally back out of the session.
        minimizeApp()
    }

    // 读取主题与字体缩放
    val themeMode by state.themeMode.collectAsState()
    val fontScale by state.fontScale.collectAsState()
    // Only the exact strings "dark" and "light" force a mode; any other value, including an empty
    // one, follows the system setting.
    val darkTheme = when (themeMode) {
        "dark" -> true
        "light" -> false
        else -> isSystemInDarkTheme()
    }
    // Read outside the lock branch so that `screen`, `homeTab` and `homePage`, all held above,
    // keep their values while locked and the same page shows again after unlock.
    val appLocked by state.appLocked.collectAsState()

    // 外层包一层主题和全局容器
    SparrowTheme(darkTheme = darkTheme) {
        // 入口最外层：全局文字大小 (fontScale)。仅缩放 sp 单位的文字，不影响 dp 布局。
        CompositionLocalProvider(
            LocalDensity provides Density(LocalDensity.current.density, fontScale),
            LocalContentColor provides MaterialTheme.colorScheme.onBackground,
        ) {
            // 锁屏检查：锁定状态拦截所有页面，覆盖＆拦截交互，恢复解锁后自动回到 screen
            if (appLocked) {
                // While locked, only the lock screen is composed; the dialogs, pages, call
                // overlay, snackbar and splash below are all removed from composition.
                AppLockScreen(state)
            } else {

            // Taken from the provider scope above, so it acts on the focus owner that the pages
            // use.
            val focusManager = androidx.compose.ui.platform.LocalFocusManager.current
                                    Box(
                modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).pointerInput(Unit) {
                                // Taps that reach the root container clear focus, which lets the
                                // user dismiss text-field focus by tapping outside it.
                                detectTapGestures(onTap = { focusManager.clearFocus() })
                            }.edgeSwipeBackGesture(),
                contentAlignment = Alignment.TopStart,
            ) {
                
                // 未设置 PIN 时的强制引导弹窗
                PinSetupRequiredDialog(state)

                // 本机缺少密钥时的密钥恢复弹窗
                KeyRestoreRequiredDialog(state)

                // Where a child screen can lead back to more than one parent, it is given `back =
                // s`, which saves the exact current screen. For example, Chat(7, "A") →
                // UserProfile(uid, back = that chat) returns to Chat(7, "A") through
                // `popToParent`.
                when (val s = screen) {
                is Screen.Config -> ConfigScreen(state) { screen = Screen.Auth }
                is Screen.Welcome -> WelcomeScreen { screen = Screen.Auth }
                is Screen.Auth -> AuthScreen(state, onLoggedIn = { screen = Screen.Home }, onBackToServer = { screen = Screen.Config })
                is Screen.Home -> HomeScreen(
                    state = state,
                    initialTab = homeTab,
                    onTabChange = { homeTab = it },
                    page = homePage,
                    onPageChange = { homePage = it },
                    onOpenChat = { id, name -> screen = Screen.Chat(id, name) },
                    onOpenGroupDetail = { g -> screen = Screen.GroupDetail(g) },
                    onOpenUserProfile = { uid -> screen = Screen.UserProfile(uid) },
                    onOpenNewConversation = { screen = Screen.NewConversation },
                    onOpenAddContact = { screen = Screen.AddContact },
                    onLogout = { state.logout(); screen = Screen.Auth },
                    onOpenCalls = { screen = Screen.CallsPage },
                    onOpenMedia = { screen = Screen.MediaPage },
                    onOpenPresence = { screen = Screen.PresencePage },
                    onOpenBlockedUsers = { screen = Screen.BlockedUsersPage },
                    onOpenForward = { fId, fTitle, mId -> screen = Screen.Chat(fId, fTitle, mId) },
                    onOpenDevices = { screen = Screen.DevicesPage },
                )
                is Screen.NewConversation -> NewConversationScreen(
                    appState = state,
                    onBack = { screen = Screen.Home },
                    onOpenChat = { id, name -> screen = Screen.Chat(id, name) },
                    onOpenGroupDetail = { g -> screen = Screen.GroupDetail(g) },
                    onOpenUserProfile = { uid -> screen = Screen.UserProfile(uid) },
                )
                is Screen.AddContact -> AddContactScreen(
                    state = state,
                    onBack = { screen = Screen.Home },
                    onOpenUserProfile = { uid -> screen = Screen.UserProfile(uid, back = s) },
                )
                is Screen.Chat -> ChatScreen(
                    state = state,
                    convId = s.convId,
                    convName = s.convName,
                    onBack = popToParent,
                    onOpenUserProfile = { uid -> screen = Screen.UserProfile(uid, back = s) },
                    onOpenConvMedia = { screen = Screen.ConversationMedia(s.convId, s.convName, back = s) },
                    jumpToSeq = s.jumpToSeq,
                )
                is Screen.ConversationMedia -> ConversationMediaScreen(
                    state = state,
                    convId = s.convId,
                    convName = s.convName,
                    onBack = popToParent,
                    onJumpToMsg = { seq ->
                        screen = if (s.fromGroup != null) Screen.GroupDetail(s.fromGroup, jumpToSeq = seq)
                                 else Screen.Chat(s.convId, s.convName, jumpToSeq = seq)
                    },
                    initialTab = s.initialTab,
                )
                is Screen.GroupDetail -> GroupDetailScreen(
                    state = state,
                    group = s.group,
                    onBack = popToParent,
                    onOpenChat = { convId, convName -> screen = Screen.Chat(convId, convName, back = s) },
                    onOpenUserProfile = { uid -> screen = Screen.UserProfile(uid, back = s) },
                    onOpenMediaManage = { tab -> screen = 
                        Screen.ConversationMedia(s.group.convId, s.group.name, tab, fromGroup = s.group) 
                    },
                    jumpToSeq = s.jumpToSeq,
                    openAtInfo = s.openAtInfo,
                )
                is Screen.UserProfile -> UserProfileScreen(
                    state = state,
                    userId = s.userId,
                    onBack = popToParent,
                    onOpenChat = { convId, convName -> screen = Screen.Chat(convId, convName, back = s) },
                    onOpenGroupDetail = { g -> screen = Screen.GroupDetail(g, back = s) },
                    onOpenUserMedia = { targetUid, targetName, selT -> screen = Screen.ConversationMedia(targetUid, targetName, selT, back = s) }
                )
                // These four pages go straight back to `Home` instead of using `popToParent`; the
                // devices page's extra callback sends the user to `Auth`.
                Screen.CallsPage -> CallScreen(state, { screen = Screen.Home })
                Screen.MediaPage -> MediaScreen(state) { screen = Screen.Home }
                Screen.PresencePage -> PresenceScreen(state) { screen = Screen.Home }
                Screen.BlockedUsersPage -> BlockedUsersScreen(state) { screen = Screen.Home }
                is Screen.DevicesPage -> DevicesScreen(state, { screen = Screen.Home }) { screen = Screen.Auth }
            }
            // 呼叫覆盖层，覆盖在任意页面上
            CallOverlay(state)
            // Placed after the pages and the call overlay inside the `Box`, so it draws above them
            // at the bottom centre, clear of the navigation bar.
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.align(Alignment.BottomCenter).navigationBarsPadding().padding(bottom = 16.dp),
            )
            // 启动图层（覆盖在所有内容之上，会话恢复结束后淡出）
            var splashDismissed by remember { mutableStateOf(false) }
            // Remembered inside the unlocked branch; the icon starts fully transparent and fades
            // in, separately from the exit fade of the whole layer.
            val splashAlpha = remember { Animatable(0f) }
            // 入场：图标从透明渐显（600 毫秒）
            androidx.compose.runtime.LaunchedEffect(Unit) {
                // A 600 ms fade-in; if restore finishes sooner, the 400 ms exit fade starts while
                // this animation is still running.
                splashAlpha.animateTo(1f, animationSpec = tween(600))
            }
            // 会话恢复完成时开始淡出
            androidx.compose.runtime.LaunchedEffect(sessionRestore) {
                // Both `Restored` and `NotRestored` dismiss the splash; this effect never sets the
                // flag back to false.
                if (sessionRestore != AppState.SessionRestore.Loading) {
                    splashDismissed = true
                }
            }
            // The layer is composed last, so it covers everything until its exit fade ends and
            // also blocks taps on the pages underneath.
            AnimatedVisibility(
                visible = !splashDismissed,
                exit = fadeOut(tween(400)),
            ) {
                Box(
                    modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
                    contentAlignment = Alignment.Center,
                ) {
                    // The alpha applies only to the icon; the background box stays opaque until
                    // `AnimatedVisibility` fades the whole layer out.
                    Image(
                        painterResource(Res.drawable.splash_icon),
                        contentDescription = "Sparrow",
                        modifier = Modifier.size(120.dp).alpha(splashAlpha.value),
                    )
                }
            }
                    }
}
}
}
}
