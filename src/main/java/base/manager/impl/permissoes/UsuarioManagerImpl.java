/*
 * Authenticates by login and password. An active user (status ATIVO) is looked up by the trimmed
 * login, and the stored hash is compared either with the given text, when that is already a hash,
 * or with its SHA-256 hex.
 */
package base.manager.impl.permissoes;

import base.manager.permissoes.UsuarioManager;
import base.persistencia.tables.permissoes.Usuario;

import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class UsuarioManagerImpl extends ObjectManagerImpl implements UsuarioManager {

	public UsuarioManagerImpl() throws RemoteException {
		super();
	}

	@Override
	public Usuario findByLoginSenha(String login, String senha, boolean senhaCriptografada) throws RemoteException, GenericException {
		if (login == null || login.trim().isEmpty() || senha == null) {
			return null;
		}
		Usuario filtro = new Usuario();
		filtro.setLogin(login.trim());
		filtro.setStatus("ATIVO");
		Usuario usuario = findByPrimaryKey(filtro, (Usuario) null);
		if (usuario == null || usuario.getSenha() == null) {
			return null;
		}
		String hash = senhaCriptografada ? senha : sha256(senha);
		// The comparison ignores case, so a hash stored in upper-case hex matches the lower-case
		// digest. A mismatch gives null, as do a blank login, a null password and an unknown user.
		return usuario.getSenha().equalsIgnoreCase(hash) ? usuario : null;
	}

	/**
	 * The SHA-256 of the text's UTF-8 bytes, in lower-case hex.
	 */
	private static String sha256(String texto) throws GenericException {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return HexFormat.of().formatHex(md.digest(texto.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new GenericException(e);
		}
	}
}
