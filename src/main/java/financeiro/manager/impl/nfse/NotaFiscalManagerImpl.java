package financeiro.manager.impl.nfse;

import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;
import financeiro.manager.nfse.NotaFiscalGuiaRetencaoManager;
import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalLog;
import financeiro.persistencia.tables.nsfe.NotaFiscalLote;
import financeiro.persistencia.tables.nsfe.NotaFiscalLoteLog;
import financeiro.persistencia.tables.nsfe.NotaFiscalServico;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

public class NotaFiscalManagerImpl extends ObjectManagerImpl implements NotaFiscalManager {

    protected static final SimpleDateFormat SDF_DATA_AUTORIZACAO = new SimpleDateFormat("dd/MM/yyyy");
    protected static final SimpleDateFormat SDF_DATA_CANCELAMENTO = new SimpleDateFormat("dd/MM/yyyy");

    private NotaFiscalGuiaRetencaoManager notaFiscalGuiaRetencaoManager = (NotaFiscalGuiaRetencaoManager) ObjectManagerServerCache.getInstance().getInstance(NotaFiscalGuiaRetencaoManager.class);

    public NotaFiscalManagerImpl() throws RemoteException {
        super();
    }

    @Override
    public void registrarLog(NotaFiscal nota, String operacao, String descricao, String mensagemRetorno, String nfseStatusAnterior, String nfseStatusNovo, Usuario usuario, Transaction trx) throws RemoteException, GenericException {
        boolean closeConnection = false;
        // With no caller transaction, this method opens its own and commits and closes it; with a
        // caller's transaction it only inserts, and committing is left to the caller.
        if (trx == null) {
            trx = DataModulo.newTransaction();
            closeConnection = true;
        }
        try {
            // Validation runs after the transaction starts, so a missing note or user still goes
            // through the rollback and close paths.
            trx.startTransaction();
            if (nota == null || nota.getIdNotaFiscal() == null) {
                throw new GenericException("Nenhuma NFS-e informada.");
            }
            if (usuario == null || usuario.getIdUsuario() == null) {
                throw new GenericException("Nenhum Usuário informado.");
            }
            NotaFiscalLog log = new NotaFiscalLog();
            log.setIdNotaFiscal(nota.getIdNotaFiscal());
            log.setDadosBasicos(usuario, true);
            log.setDataRegistro(new Timestamp(Calendar.getInstance().getTimeInMillis()));
            log.setDescricao(descricao);
            log.setOperacao(operacao);
            log.setMensagemRetorno(mensagemRetorno);

            log.setNfseStatusAnterior(nfseStatusAnterior);
            log.setNfseStatusNovo(nfseStatusNovo);
            trx.insert(log, usuario);
            if (closeConnection) {
                trx.commitTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                trx.rollbackTransaction();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new GenericException(e);
        } finally {
            // An error while closing is thrown from finally and replaces any exception already on
            // its way out.
            try {
                if (closeConnection) {
                    trx.closeConnection();
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
                throw new GenericException(e1);
            }
        }
    }

    @Override
    public void registrarLogLote(NotaFiscalLote lote, String operacao, String descricao, String mensagemRetorno, String loteStatusAnterior, String loteStatusNovo, Usuario usuario, Transaction trx) throws RemoteException, GenericException {
        boolean closeConnection = false;
        // Same ownership rule as registrarLog: it commits and closes only a transaction it opened
        // itself.
        if (trx == null) {
            trx = DataModulo.newTransaction();
            closeConnection = true;
        }
        try {
            trx.startTransaction();
            if (lote == null || lote.getIdNotaFiscalLote() == null) {
                throw new GenericException("Nenhuma NFS-e informada.");
            }
            if (usuario == null || usuario.getIdUsuario() == null) {
                throw new GenericException("Nenhum Usuário informado.");
            }
            NotaFiscalLoteLog log = new NotaFiscalLoteLog();
            log.setIdNotaFiscalLote(lote.getIdNotaFiscalLote());
            log.setDadosBasicos(usuario, true);
            log.setDataRegistro(new Timestamp(Calendar.getInstance().getTimeInMillis()));
            log.setDescricao(descricao);
            log.setOperacao(operacao);
            log.setMensagemRetorno(mensagemRetorno);
            log.setLoteStatusAnterior(loteStatusAnterior);
            log.setLoteStatusNovo(loteStatusNovo);
            trx.insert(log, usuario);
            if (closeConnection) {
                trx.commitTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                trx.rollbackTransaction();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            throw new GenericException(e);
        } finally {
            try {
                if (closeConnection) {
                    trx.closeConnection();
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
                throw new GenericException(e1);
            }
        }
    }

    @Override
    public void replicarNotas(ArrayList<NotaFiscal> notas, Usuario usuario) throws RemoteException, GenericException {
    }

    /**
     * Builds the note in memory only; nothing is inserted here, so the caller must persist the
     * returned object.
     */
    protected NotaFiscal criaNotaFiscal(NotaFiscalServico servico, NotaFiscalEmpresa empresa, Org org, Usuario usuario, Timestamp dataEmissao, Date dataCompetencia, Transaction trx) throws RemoteException, GenericException {
        if (empresa == null || empresa.getIdNotaFiscalEmpresa() == null) {
            throw new GenericException("Nenhuma Empresa da NFS-e informada.");
        }

        // A company without a gateway is rejected before the service, user and org are checked, so
        // that message can appear even when other arguments are also missing.
        if (empresa.getIdNotaFiscalServicoGateway() == null) {
            throw new GenericException("Não foi encontrado nenhum gateway configurado para a empresa.");
        }

        if (servico == null || servico.getIdNotaFiscalServico() == null) {
            throw new GenericException("Nenhum Serviço informado.");
        }
        if (usuario == null || usuario.getIdUsuario() == null) {
            throw new GenericException("Nenhum Usuário informado.");
        }
        if (org == null || org.getIdOrg() == null) {
            throw new GenericException("Nenhuma Org informada.");
        }
        if (dataEmissao == null) {
            throw new GenericException("Nenhuma Data de Emissão informada para a NFS-e.");
        }
        if (dataCompetencia == null) {
            throw new GenericException("Nenhuma Data de Competência informada para a NFS-e.");
        }
        // Only the exact status "ATIVO" passes; a null or differently cased status is rejected.
        if (!"ATIVO".equals(servico.getStatus())) {
            throw new GenericException("O serviço " + servico.getDescricao() + " não está ATIVO no sistema.");
        }
        // When the company flag is exactly 1, the emission date is replaced by the competence
        // date, so any emission date passed in is ignored.
        if (Validate.eq(empresa.getUtilizarDataEmissaoIgualACompetencia(), 1)) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(dataCompetencia);
            dataEmissao = new Timestamp(cal.getTimeInMillis());
        }

        NotaFiscal nota = new NotaFiscal();
        // A new note starts as not sent and not processing, waiting for release to be sent.
        nota.setEnviada(0);
        nota.setDataEmissao(dataEmissao);
        nota.setDataCompetencia(dataCompetencia);
        nota.setIdNotaFiscalServico(servico.getIdNotaFiscalServico());
        nota.setIdNotaFiscalEmpresa(empresa.getIdNotaFiscalEmpresa());
        nota.setNfseStatus(NotaFiscal.NFSE_AGUARDANDO_LIBERACAO_ENVIO);
        nota.setStatusProcessamento(NotaFiscal.PROCESSAMENTO_AGUARDANDO);

        nota.setProcessando(0);
        nota.setSituacao("ATIVA");

        nota.setDiscriminacaoServico(servico.getDescricao());
        nota.setAliquota(servico.getAliquota());
        // A missing ISS rate becomes 0.0, but the general rate is copied as it is, null included.
        if (servico.getAliquotaIss() == null)
            nota.setAliquotaIss(0.0);
        else
            nota.setAliquotaIss(servico.getAliquotaIss());
            
        nota.setBaseCalculoFatorDeducao(empresa.getBaseCalculoFatorDeducao());
        nota.setBaseCalculoPercentualReducao(empresa.getBaseCalculoPercentualReducao());

        // Amounts start out null, so the note carries no ISS or discount values when it is
        // created.
        nota.setValorIss(null);
        nota.setValorIssRetido(null);
        nota.setValorDescontoIncondicionado(null);
        nota.setValorDescontoCondicionado(null);
        nota.setIssRetido(servico.getIssRetido());
        nota.setDadosBasicos(usuario, true);
        nota.setId_org(org.getIdOrg());
        nota.setIdUsuarioEmissao(usuario.getIdUsuario());
        // Each call draws a new random UUID, so two notes built from the same input never share an
        // integration id.
        nota.setIdIntegracao(UUID.randomUUID().toString());
        return nota;
    }
}
