package financeiro.manager.impl;

import base.persistencia.tables.permissoes.Usuario;

import financeiro.manager.MetodoRecebimentoManager;
import financeiro.manager.impl.boleto.sequencial.BoletoSequencialException;
import financeiro.manager.impl.boleto.sequencial.BoletoSequencialGenerator;
import financeiro.persistencia.tables.MetodoRecebimento;
import financeiro.persistencia.tables.MetodoRecebimentoInstrucao;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.log.LogController;
import swa.persistency.manager.impl.ObjectManagerImpl;
import swa.persistency.query.QueryFactory;

/**
 * Implementacao de {@link MetodoRecebimentoManager}
 */
public class MetodoRecebimentoManagerImpl extends ObjectManagerImpl implements MetodoRecebimentoManager {

	/**
	 * Construtor.
	 * @throws java.rmi.RemoteException
	 */
	public MetodoRecebimentoManagerImpl() throws RemoteException {
		super();
	}

	/**
	 * Insere um <code>Objeto MetodoRecebimento</code>, associando-o a organizacao do usuario.
	 * @throws java.rmi.RemoteException
	 * @throws swa.persistency.exceptions.GenericException
	 * @return - int retornado pela insercao.
	 */
	public int insertMetodoRecebimento(MetodoRecebimento metodoRecebimento, Usuario usuario)
			throws RemoteException, GenericException {

		LogController.getInstance().print("insertMetodoRecebimento()-entrou");
		// The caller's id_org is always replaced by the user's organisation, so usuario must not
		// be null here.
		metodoRecebimento.setId_org(usuario.getId_org());
		int i = QueryFactory.getInstance().newInstance(MetodoRecebimento.class).insert(metodoRecebimento, usuario);
		LogController.getInstance().print("insertMetodoRecebimento()-saiu");

		return i;
	}

	/**
	 * Atualiza um <code>Objeto MetodoRecebimento</code>. Apos verifica quantas linhas foram alteradas.
	 * @throws java.rmi.RemoteException
	 * @throws swa.persistency.exceptions.GenericException
	 * @return - int com a quantidade de linhas alteradas.
	 */
	public int updateMetodoRecebimento(MetodoRecebimento metodoRecebimento, Usuario usuario)
			throws RemoteException, GenericException {

		LogController.getInstance().print("updateMetodoRecebimento()-entrou");
		// With a null usuario the object keeps whatever id_org it already carries, and that value
		// is what gets written.
		if (usuario != null) {
			metodoRecebimento.setId_org(usuario.getId_org());
		}
		int i = QueryFactory.getInstance().newInstance(MetodoRecebimento.class).update(metodoRecebimento, usuario);
		LogController.getInstance().print("deleteMetodoRecebimento()-saiu");

		return i;
	}

	/**
	 * Atualiza um <code>Objeto MetodoRecebimento</code>. Apos verifica quantas linhas foram alteradas.
	 * @throws java.rmi.RemoteException
	 * @throws swa.persistency.exceptions.GenericException
	 * @return - int com a quantidade de linhas alteradas.
	 */
	public int updateMetodoRecebimento(MetodoRecebimento metodoRecebimento, Transaction trx, Usuario usuario)
			throws RemoteException, GenericException {

		LogController.getInstance().print("updateMetodoRecebimento trx()-entrou");
		int i = 0;
		try {
			if (usuario != null) {
				metodoRecebimento.setId_org(usuario.getId_org());
			}
			// This runs inside the caller's transaction and never commits or rolls back. The
			// caller owns both the outcome and the connection.
			i = trx.update(metodoRecebimento, usuario);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including runtime ones, comes back as a GenericException that carries
			// only the message. The full trace appears only in the printed stack.
			throw new GenericException(e.getMessage());
		}

		LogController.getInstance().print("deleteMetodoRecebimento trx()-saiu");
		return i;
	}

	/**
	 * Deleta um <code>Objeto MetodoRecebimento</code>. Apos verifica quantas linhas foram deletadas.
	 * @throws java.rmi.RemoteException
	 * @throws swa.persistency.exceptions.GenericException
	 * @return - int com a quantidade de linhas excluidas.
	 */
	public int deleteMetodoRecebimento(Integer idMetodoRecebimento, Usuario usuario)
			throws RemoteException, GenericException {

		LogController.getInstance().print("deleteMetodoRecebimento()-entrou");
		// A fresh object with only the id set is the delete criterion, so no other field of the
		// stored row is consulted.
		MetodoRecebimento mr = new MetodoRecebimento();
		mr.setIdMetodoRecebimento(idMetodoRecebimento);

		int i = QueryFactory.getInstance().newInstance(MetodoRecebimento.class).delete(mr, usuario);

		LogController.getInstance().print("deleteMetodoRecebimento()-saiu");
		return i;
	}

	/**
	 * Busca <CODE>MetodoRecebimento</CODE> pela chave primaria.
	 * @throws java.rmi.RemoteException
	 * @throws swa.persistency.exceptions.GenericException
	 * @return MetodoRecebimento, ou null se nao encontrado.
	 */
	public MetodoRecebimento findByPrimaryKey(Integer idMetodoRecebimento, Usuario usuario)
			throws RemoteException, GenericException {

		LogController.getInstance().print("findByPrimaryKey()-entrou");
		MetodoRecebimento tp = new MetodoRecebimento();
		tp.setIdMetodoRecebimento(idMetodoRecebimento);
		ArrayList vec = QueryFactory.getInstance().newInstance(MetodoRecebimento.class).select(tp);
		LogController.getInstance().print("findByPrimaryKey()-saiu");
		// Only the first matching row is returned. An empty result gives null, not an exception.
		if (vec.size() > 0) {
			return (MetodoRecebimento) vec.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Busca <CODE>MetodoRecebimento</CODE> pela chave primaria, com lock na transacao informada.
	 * @throws java.rmi.RemoteException
	 * @throws swa.persistency.exceptions.GenericException
	 * @return MetodoRecebimento, ou null se nao encontrado.
	 */
	public MetodoRecebimento findByPrimaryKey(Integer idMetodoRecebimento, Transaction trx, Usuario usuario)
			throws RemoteException, GenericException {

		LogController.getInstance().print("findByPrimaryKey trx()-entrou");
		MetodoRecebimento tp = new MetodoRecebimento();
		tp.setIdMetodoRecebimento(idMetodoRecebimento);
		// The row lock lives as long as trx, so it is released only when the caller ends that
		// transaction.
		ArrayList vec = QueryFactory.getInstance().newInstance(MetodoRecebimento.class).selectWithLock(tp, trx);
		LogController.getInstance().print("findByPrimaryKey trx()-saiu");
		if (vec.size() > 0) {
			return (MetodoRecebimento) vec.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Busca <CODE>MetodoRecebimento</CODE> pelo idAgenciaConta.
	 * @param id - Integer.
	 * @throws java.rmi.RemoteException
	 * @throws swa.persistency.exceptions.GenericException
	 * @return ArrayList.
	 */
	public ArrayList findByAgenciaConta(Integer id, Usuario usuario) throws RemoteException, GenericException {

		LogController.getInstance().print("findByAgenciaConta()-entrou");
		MetodoRecebimento tp = new MetodoRecebimento();
		tp.setIdAgenciaConta(id);
		ArrayList v = QueryFactory.getInstance().newInstance(MetodoRecebimento.class).select(tp);
		LogController.getInstance().print("findByAgenciaConta()-saiu");
		return v;
	}

	/**
	 * Procura MetodoRecebimento pelos campos preenchidos no objeto informado.
	 * @param metodoRecebimento uma instancia de MetodoRecebimento contendo os dados a serem pesquisados.
	 * @return ArrayList com os objetos <CODE>MetodoRecebimento</CODE> encontrados.
	 */
	public ArrayList findByOthersFields(MetodoRecebimento metodoRecebimento, Usuario usuario)
			throws RemoteException, GenericException {

		LogController.getInstance().print("findByOthersFields()-entrou");
		ArrayList v = QueryFactory.getInstance().newInstance(MetodoRecebimento.class).select(metodoRecebimento);
		LogController.getInstance().print("findByOthersFields()-saiu");
		return v;
	}

	/**
	 * Metodo para pegar o nextval.
	 * @return Objeto <CODE>Integer<CODE>.
	 * @throws java.rmi.RemoteException
	 * @throws swa.persistency.exceptions.GenericException
	 */
	public Integer getGen() throws RemoteException, GenericException {

		LogController.getInstance().print("getGen()-entrou");
		Integer v = Integer.valueOf(QueryFactory.getGenerator().getGen("gen_tb_metodo_recebimento"));
		LogController.getInstance().print("getGen()-saiu");
		return v;
	}

	/**
	 * Busca os metodos de recebimento pelos campos preenchidos no objeto informado.
	 * Retorna null em caso de erro na consulta.
	 */
	public ArrayList findMetodoRercebimentoByUsuario(MetodoRecebimento metodo, Usuario usuario, Integer idOrg) {

		// A query failure returns null rather than throwing. Callers must tell null (error) apart
		// from an empty list (no matches).
		try {
			return QueryFactory.getInstance().newInstance(MetodoRecebimento.class).select(metodo);

		} catch (GenericException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public MetodoRecebimento insertNovoMetodoRecebimento(MetodoRecebimento metodoRecebimento,
			ArrayList<MetodoRecebimentoInstrucao> instrucoes, Usuario usuario) throws RemoteException, GenericException {
		if (metodoRecebimento == null) {
			throw new GenericException("Os dados do m\u00e9todo de recebimento a ser criado n\u00e3o foram encontrados.");
		}

		// The method and its instructions share one transaction, so either all of them are stored
		// or none are.
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();

			// The id is drawn inside the transaction before the insert, because the instructions
			// below need it as their foreign key.
			metodoRecebimento.setIdMetodoRecebimento(getGen(metodoRecebimento, trxx));
			// These defaults always overwrite anything the caller set. A new method starts active,
			// outside bank remittance sequencing, not integrated, in the HOMOLOGACAO environment,
			// with a MESES period.
			metodoRecebimento.setStatus("ATIVO");
			metodoRecebimento.setUtilizarSequencialRemessaBanco(0);
			metodoRecebimento.setNexxeraAmbiente(MetodoRecebimento.HOMOLOGACAO);
			metodoRecebimento.setIntegradoNexxera(0);
			metodoRecebimento.setNexxeraPeriodo(MetodoRecebimento.MESES);
			metodoRecebimento.setDadosBasicos(usuario, true);

			trxx.insert(metodoRecebimento, usuario);

			// An empty list stores only the method. A null list throws inside the try, so the work
			// is rolled back and reported as GenericException.
			for (MetodoRecebimentoInstrucao instrucao : instrucoes) {
				instrucao.setIdMetodoRecebimentoInstrucao(getGen(instrucao, trxx));
				instrucao.setIdMetodoRecebimento(metodoRecebimento.getIdMetodoRecebimento());
				instrucao.setDadosBasicos(usuario, true);

				trxx.insert(instrucao, usuario);
			}

			trxx.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			// A rollback failure is only printed, so the exception rethrown below is still the
			// original one.
			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			throw new GenericException(e);
		} finally {
			try {
				// The connection is closed on both success and failure. If closing throws on the
				// failure path, that exception replaces the original one.
				trxx.closeConnection();
				
			} catch (SQLException e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}
		
		// The returned object now carries the generated id and the defaults applied above.
		return metodoRecebimento;
	}

	@Override
	public void atualizarGeneratorSequencial(Integer idMetodoRecebimento, Integer sequencia, Usuario usuario) throws RemoteException, GenericException {
		// Both arguments are checked before the generator is touched, so a bad call changes no
		// sequence.
		if (idMetodoRecebimento == null) {
			throw new GenericException("Nenhum m\u00e9todo de recebimento informado");
		}
		
		if (sequencia == null) {
			throw new GenericException("Nenhuma sequ\u00eancia inicial ou atual foi informada");
		}
		
		try {
			BoletoSequencialGenerator.getInstance().updateSequencial(idMetodoRecebimento, sequencia);
		} catch (BoletoSequencialException e) {
			e.printStackTrace();
			// Generator errors reach the caller as GenericException carrying only their message.
			throw new GenericException(e.getMessage());
		}
	}

	@Override
	public Integer obterGeneratorSequencial(Integer idMetodoRecebimento, Usuario usuario) throws RemoteException, GenericException {
		if (idMetodoRecebimento == null) {
			throw new GenericException("Nenhum m\u00e9todo de recebimento informado");
		}
		
		try {
			return BoletoSequencialGenerator.getInstance().getCurrentSequencial(idMetodoRecebimento);
		} catch (BoletoSequencialException e) {
			e.printStackTrace();
			throw new GenericException(e.getMessage());
		}
	}


}
