/*
 * Draws the TV login flow in two steps: picking an access mode, then a credentials form that can
 * sit beside a phone-pairing card. LoginScreen measures the available width once, treats 900 dp or
 * more as a wide layout and switches on the view model's loginStep. Field text, the busy flag,
 * errors, config and the pairing ticket all come from AppViewModel; only focus requesters and the
 * password-visibility flag are local. Choosing a card calls chooseMode, the form edits username
 * and password and calls login or backToChoose, and FormStep ties startPairing and stopPairing to
 * its time on screen.
 */
package app.valbemex.tv.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.valbemex.tv.AppViewModel
import app.valbemex.tv.LoginStep
import app.valbemex.tv.data.AccessMode

@Composable
fun LoginScreen(vm: AppViewModel) {
    GlowBackground(Modifier.fillMaxSize()) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // maxWidth is the incoming constraint, so a 960 dp screen gives the wide layout and a
            // 720 dp one gives the narrow, stacked layout.
            val wide = maxWidth >= 900.dp
            // Any step other than Choose shows the form, so new LoginStep values fall into
            // FormStep unless a branch is added here.
            when (vm.loginStep) {
                LoginStep.Choose -> ChooseStep(vm, wide)
                else -> FormStep(vm, wide)
            }
        }
    }
}

@Composable
internal fun ChooseStep(vm: AppViewModel, wide: Boolean) {
    val first = remember { FocusRequester() }
    // LaunchedEffect(Unit) runs once when the step enters composition; requestFocus throws if the
    // requester is not yet attached to a node, and runCatching swallows that so the screen still
    // shows, only without initial focus.
    LaunchedEffect(Unit) { runCatching { first.requestFocus() } }
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = if (wide) 72.dp else 24.dp, vertical = if (wide) 48.dp else 40.dp),
        verticalArrangement = Arrangement.spacedBy(if (wide) 28.dp else 24.dp),
    ) {
        // Wide layouts get a slightly larger mark and title; the sizes follow the same wide flag
        // as the padding above.
        Logo(markSize = if (wide) 48.dp else 44.dp, fontSize = if (wide) 32 else 30)
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                "Como você quer assistir?",
                color = C.text,
                fontSize = if (wide) 48.sp else 42.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = display,
                lineHeight = if (wide) 54.sp else 48.sp,
            )
            Text(
                "Escolha uma vez. Dá para trocar depois na tela Conta.",
                color = C.muted,
                fontSize = 19.sp,
                lineHeight = 26.sp,
            )
        }
        // Both cards are built in one lambda that takes the modifier, so the same pair can be
        // weighted in a Row or stretched in a Column; only the P2P card gets the requester, so
        // D-pad focus starts there.
        val cards: @Composable (Modifier) -> Unit = { modifier ->
            ModeCard(AppIcons.P2P, "Conta P2P", "Usuário e senha da sua assinatura.", { vm.chooseMode(AccessMode.P2P) }, modifier = modifier, requester = first)
            ModeCard(AppIcons.Tv, "Conta IPTV", "Usuário e senha que o seu revendedor passou.", { vm.chooseMode(AccessMode.IPTV) }, modifier = modifier)
        }
        if (wide) {
            Row(horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                // Each card gets weight 1f, so the row width minus the 20 dp gap is split equally
                // between the two.
                cards(Modifier.weight(1f))
            }
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(20.dp)) {
                cards(Modifier.fillMaxWidth())
            }
        }
    }
}

@Composable
private fun ModeCard(
    icon: ImageVector,
    title: String,
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    requester: FocusRequester? = null,
) {
    // The content lambda receives a focused flag, which the icon tile below uses to swap its fill
    // and the icon tint.
    FocusBox(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(28.dp),
        background = C.surface.copy(alpha = 0.92f),
        border = C.line,
        scale = 1.02f,
        focusRequester = requester,
    ) { focused ->
        Column(Modifier.padding(28.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Box(
                Modifier
                    .size(64.dp)
                    .background(if (focused) C.brand else C.brandSoft, RoundedCornerShape(18.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(icon, null, Modifier.size(32.dp), tint = if (focused) C.text else C.accent)
            }
            Spacer(Modifier.height(2.dp))
            Text(title, color = C.text, fontSize = 30.sp, fontWeight = FontWeight.Bold, fontFamily = display)
            Text(text, color = C.muted, fontSize = 18.sp, lineHeight = 25.sp)
            // This tagline is the same on both cards; only the icon, title and description differ.
            Text("AO VIVO · FILMES · SÉRIES", color = C.accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.sp)
        }
    }
}

@Composable
internal fun FormStep(vm: AppViewModel, wide: Boolean) {
    // While the form is shown, system back returns to the mode choice instead of leaving the
    // screen.
    BackHandler { vm.backToChoose() }
    // Inicia o pareamento pelo celular sempre que o host muda.
    val hostKey = vm.config?.pairBase
    // Keyed on pairBase: when it changes, including to or from null, Compose runs the old
    // onDispose (stopPairing) before starting pairing again; leaving the form also stops it. With
    // no config the key is null and pairing still starts once.
    DisposableEffect(hostKey) {
        vm.startPairing()
        onDispose { vm.stopPairing() }
    }
    // ticket is read each recomposition; a null ticket hides the phone card and falls back to the
    // single-column form.
    val ticket = vm.pairTicket
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = if (wide) 36.dp else 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        Logo(markSize = 44.dp, fontSize = 30)
        // The side-by-side layout needs both width and a pairing ticket; otherwise the form alone
        // is capped at 520 dp.
        if (wide && ticket != null) {
            Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                FormCard(vm, modifier = Modifier.width(500.dp))
                PhoneCard(ticket.url, ticket.code, modifier = Modifier.width(360.dp))
            }
        } else {
            FormCard(vm, modifier = Modifier.widthIn(max = 520.dp).fillMaxWidth())
        }
        // Aviso legal explícito.
        val legalW = if (wide && ticket != null) 884 else 520
        Text(
            "O Valbemex é só um reprodutor: não vende nem hospeda conteúdo. Você precisa ter uma assinatura com o seu revendedor.",
            color = C.muted, fontSize = 14.sp, lineHeight = 20.sp,
            modifier = Modifier.widthIn(max = legalW.dp),
        )
    }
}

@Composable
private fun FormCard(vm: AppViewModel, modifier: Modifier) {
    val focus = LocalFocusManager.current
    val firstField = remember { FocusRequester() }
    // Same guarded focus request as ChooseStep, placing the cursor in the username field on entry.
    LaunchedEffect(Unit) { runCatching { firstField.requestFocus() } }
    // The state object is kept apart from the delegated var so it can be handed to
    // PasswordToggleIcon while showPassword reads and flips the same value.
    val showPasswordState = remember { mutableStateOf(false) }
    var showPassword by showPasswordState
    Column(
        modifier
            .background(C.surface.copy(alpha = 0.92f), RoundedCornerShape(28.dp))
            .border(1.dp, C.line, RoundedCornerShape(28.dp))
            .padding(28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(
            "Entrar com a conta ${vm.mode.label}",
            color = C.text, fontSize = 32.sp, fontWeight = FontWeight.Bold,
            fontFamily = display, lineHeight = 38.sp,
        )
        Text(
            "Use o usuário e a senha que o seu revendedor passou.",
            color = C.muted, fontSize = 17.sp, lineHeight = 23.sp,
        )
        // Shown only when a config exists and carries a message.
        vm.config?.message?.let { Text(it, color = C.warn, fontSize = 15.sp) }
        Spacer(Modifier.height(2.dp))

        // Newlines are stripped on every edit, so a pasted "ana\n" becomes "ana"; the IME Next
        // action moves focus down to the password field.
        PillField(
            value = vm.username,
            onValueChange = { vm.username = it.replace("\n", "") },
            placeholder = "Usuário",
            options = KeyboardOptions(
                autoCorrectEnabled = false,
                keyboardType = KeyboardType.Ascii,
                imeAction = ImeAction.Next,
            ),
            actions = KeyboardActions(onNext = { focus.moveFocus(FocusDirection.Down) }),
            modifier = Modifier.fillMaxWidth(),
            requester = firstField,
        )
        // The Done action clears focus before calling login, the same call the Entrar button
        // makes.
        PillField(
            value = vm.password,
            onValueChange = { vm.password = it.replace("\n", "") },
            placeholder = "Senha",
            options = KeyboardOptions(
                autoCorrectEnabled = false,
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done,
            ),
            actions = KeyboardActions(onDone = { focus.clearFocus(); vm.login() }),
            transformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth(),
            trailingIcon = {
                IconButton(onClick = { showPassword = !showPassword }) {
                    // PasswordToggleIcon returns a composable lambda, which the trailing ()
                    // invokes here inside the button.
                    PasswordToggleIcon(showPasswordState)()
                }
            },
        )

        // The login error is shown whenever the view model holds one.
        vm.loginError?.let { Text(it, color = C.danger, fontSize = 15.sp, lineHeight = 21.sp) }

        // While busy, the Entrar and Voltar buttons are taken out of the layout and a 58 dp
        // progress row takes their place.
        if (vm.busy) {
            Row(
                Modifier.fillMaxWidth().height(58.dp),
                horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically,
            ) {
                CircularProgressIndicator(Modifier.size(22.dp), color = C.accent, strokeWidth = 3.dp)
                Spacer(Modifier.width(12.dp))
                Text("Procurando sua conta…", color = C.muted, fontSize = 16.sp)
            }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
                // Entrar takes all width left after Voltar, which wraps its label;
                // RoundedCornerShape(50) is 50 percent of the height, giving both a pill shape.
                PrimaryButton("Entrar", { vm.login() }, modifier = Modifier.weight(1f), shape = RoundedCornerShape(50))
                SecondaryButton("Voltar", { vm.backToChoose() }, shape = RoundedCornerShape(50))
            }
        }
    }
}

@Composable
private fun PillField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    options: KeyboardOptions,
    actions: KeyboardActions,
    modifier: Modifier,
    transformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: (@Composable () -> Unit)? = null,
    requester: FocusRequester? = null,
) {
    // The field is a fixed 64 dp tall, and the focus requester is added only when one is passed;
    // the indicator lines are transparent, so the 1 dp border with the same 20 dp radius as the
    // shape is the only outline.
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .height(64.dp)
            .let { if (requester != null) it.focusRequester(requester) else it }
            .border(1.dp, C.line, RoundedCornerShape(20.dp)),
        textStyle = TextStyle(color = C.text, fontSize = 19.sp, fontFamily = body),
        placeholder = { Text(placeholder, color = C.muted, fontSize = 18.sp) },
        visualTransformation = transformation,
        trailingIcon = trailingIcon,
        keyboardOptions = options,
        keyboardActions = actions,
        singleLine = true,
        shape = RoundedCornerShape(20.dp),
        colors = TextFieldDefaults.colors(
            focusedTextColor = C.text,
            unfocusedTextColor = C.text,
            focusedContainerColor = C.field,
            unfocusedContainerColor = C.field,
            cursorColor = C.accent,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        ),
    )
}

// Cartão com o QR e o código de pareamento pelo celular.
@Composable
private fun PhoneCard(url: String, code: String, modifier: Modifier, qrSize: Dp = 200.dp) {
    Column(
        modifier
            .background(C.surface.copy(alpha = 0.92f), RoundedCornerShape(28.dp))
            .border(1.dp, C.line, RoundedCornerShape(28.dp))
            .padding(28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text("Ou entre pelo celular", color = C.text, fontSize = 24.sp,
            fontWeight = FontWeight.Bold, fontFamily = display)
        // The QR sits on a white box with 10 dp padding, so the box is qrSize + 20 dp, 220 dp by
        // default, which fits inside the 304 dp left by the 360 dp card after its 28 dp padding on
        // each side.
        Box(
            Modifier
                .background(Color.White, RoundedCornerShape(16.dp))
                .padding(10.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            QrCode(url, qrSize)
        }
        Text("Aponte a câmera e digite usuário e senha no celular. Código:", color = C.muted, fontSize = 15.sp, lineHeight = 21.sp)
        // Large letter spacing keeps the pairing code readable from a distance so it can be typed
        // on the phone.
        Text(code, color = C.accent, fontSize = 34.sp, fontWeight = FontWeight.Bold, fontFamily = display, letterSpacing = 6.sp)
    }
}
